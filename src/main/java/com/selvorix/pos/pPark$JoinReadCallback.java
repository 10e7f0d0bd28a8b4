/*
 * Completion callback for reading one pending ticket during a join. It keeps the park, the pending
 * list, the current position, the shared results list that collects the tickets read so far, and
 * the receiver. It posts the result and the ticket to JoinReadResultHandler on the main looper,
 * which checks the ticket's state and then moves on or stops.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

import java.util.ArrayList;

public class pPark$JoinReadCallback implements cDBTicket.OncCommCompleted {
    final pPark park;
    ArrayList<TicketPending> tickets;
    ArrayList<sdTicket> results;
    pPark.IJoinTableTicketsReadReceipts receipts;
    int index;

    public pPark$JoinReadCallback(pPark _park, ArrayList<sdTicket> _results, int _index, ArrayList<TicketPending> _tickets, pPark.IJoinTableTicketsReadReceipts _receipts) {
        park = _park;
        results = _results;
        index = _index;
        tickets = _tickets;
        receipts = _receipts;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket _ticket) {
        // nos lo traemos al hilo principal
        new Handler(Looper.getMainLooper()).post(new pPark$JoinReadCallback$JoinReadResultHandler(this,result,_ticket));
    }
}
