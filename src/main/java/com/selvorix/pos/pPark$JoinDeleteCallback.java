/*
 * Completion callback for deleting one ticket of a join. It holds the park, the ticket list, the
 * current index and the receiver. It posts the result to JoinDeleteResultHandler on the main
 * looper, which decides whether to continue; the ticket passed in is not used.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

import java.util.ArrayList;

public class pPark$JoinDeleteCallback implements cDBTicket.OncCommCompleted {
    final pPark park;
    ArrayList<sdTicket> tickets;
    pPark.IJoinTableTicketsDeleteReceipts receipts;
    int index;

    public pPark$JoinDeleteCallback(pPark _park, int _index, ArrayList<sdTicket> _tickets, pPark.IJoinTableTicketsDeleteReceipts _receipts) {
        park = _park;
        index = _index;
        tickets = _tickets;
        receipts = _receipts;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket _ticket) {
        // nos lo traemos al hilo principal
        new Handler(Looper.getMainLooper()).post(new pPark$JoinDeleteCallback$JoinDeleteResultHandler(this,result));
    }
}
