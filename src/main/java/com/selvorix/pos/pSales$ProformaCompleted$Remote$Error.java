/*
 * Runnable posted to the main looper when the remote proforma command fails; it reaches the sales
 * screen through two parent links and shows the ticket-save error.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class pSales$ProformaCompleted$Remote$Error implements Runnable {
	public final pSales$ProformaCompleted$Remote parent;
	public pSales$ProformaCompleted$Remote$Error(pSales$ProformaCompleted$Remote owner) { parent=owner; }
	@Override
	public void run() {
		pMessage.ShowMessage(pSales.getContext(parent.parent.outer), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
	}
}
