/*
 * Runnable posted to the main looper when unlocking the ticket after a receipt name change fails;
 * it shows the ticket-save error through the sales screen's context.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class pSales$ReceiptNameChange$Unlocked$Error implements Runnable {
	public final pSales$ReceiptNameChange$Unlocked parent;
	public pSales$ReceiptNameChange$Unlocked$Error(pSales$ReceiptNameChange$Unlocked owner) { parent=owner; }
	@Override
	public void run() {
		pMessage.ShowMessage(pSales.getContext(parent.parent.outer), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
	}
}
