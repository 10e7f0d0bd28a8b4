/*
 * Runs on the main looper after the ticket delete command reports back: a failed result shows the
 * delete error, while success reopens the ticket view at the ticket key and index held by the
 * parent.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.cTicketView;

public class pSales$TicketDeleted$Result implements Runnable {
	public final pSales$TicketDeleted parent;
	public final syTickets.syResult result;
	public pSales$TicketDeleted$Result(pSales$TicketDeleted owner, syTickets.syResult result) { parent=owner;this.result=result; }
	@Override
	public void run() {
		if (result!= syTickets.syResult.syOK) {
			pMessage.ShowMessage(pSales.getContext(parent.outer), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
		} else {
			cTicketView tv = pSales.getTicketView(parent.outer);
			tv.ShowTicket(parent.ticketKey, parent.index);
		}
	}
}
