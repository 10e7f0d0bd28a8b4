/*
 * Completion handler for the ticket delete command; it ignores the returned ticket and posts the
 * result to the main looper, where pSales$TicketDeleted$Result picks the message or the refresh.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class pSales$TicketDeleted implements cDBTicket.OncCommCompleted {
	public final pSales outer;
	public final String ticketKey;
	public final int index;
	public pSales$TicketDeleted(pSales outer, String ticketKey, int index) {this.outer=outer;this.ticketKey=ticketKey;this.index=index;}
	@Override
	public void onCompleted(syTickets.syResult resultado, sdTicket ticketReturn) {
		new Handler(Looper.getMainLooper()).post(new pSales$TicketDeleted$Result(this, resultado));
	}
}
