/*
 * Callback for saving the ticket after its receipt name changed: a failed save shows the
 * ticket-save error, a successful one reopens the ticket view at the code and position kept by the
 * parent.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.cTicketView;

public class pSales$ReceiptNameChange$Saved implements cTicketView.ISaveTicket {
	public final pSales$ReceiptNameChange parent;
	public pSales$ReceiptNameChange$Saved(pSales$ReceiptNameChange owner) { parent=owner; }
	@Override
	public void completed(syTickets.syResult result) {
		// Both outcomes run directly in this callback, without posting to the main looper as the
		// unlock path does.
		if (result!= syTickets.syResult.syOK) {
			pMessage.ShowMessage(pSales.getContext(parent.outer), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
		} else {
			cTicketView tv = pSales.getTicketView(parent.outer);
			tv.ShowTicket(parent.code, parent.position);
		}
	}
}
