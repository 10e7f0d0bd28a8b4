/*
 * Runnable posted to the main looper when saving a ticket for the kitchen fails; it shows the
 * ticket-save error message using the sales screen's context.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SendOrderToKitchenListener$Save$Error implements Runnable {
	public final SendOrderToKitchenListener$Save parent;
	public SendOrderToKitchenListener$Save$Error(SendOrderToKitchenListener$Save owner) { parent=owner; }
	@Override
	public void run() {
		pMessage.ShowMessage(pSales.getContext(parent.listener.outer), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
	}
}
