/*
 * Completion handler for the ticket unlock command used when no ticket is loaded: failure posts an
 * error runnable to the main looper, success shows the ticket at the parent's code and position.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;

public class pSales$ReceiptNameChange$Unlocked implements cDBTicket.OncCommCompleted {
	public final pSales$ReceiptNameChange parent;
	public pSales$ReceiptNameChange$Unlocked(pSales$ReceiptNameChange owner) { parent=owner; }
	@Override
	public void onCompleted(syTickets.syResult resultado, sdTicket ticketReturn) {
		if (resultado!= syTickets.syResult.syOK) {
			new Handler(Looper.getMainLooper()).post(new pSales$ReceiptNameChange$Unlocked$Error(this));
		} else {
			cTicketView tv = pSales.getTicketView(parent.outer);
			tv.ShowTicket(parent.code, parent.position);
		}
	}
}
