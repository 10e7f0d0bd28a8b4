/*
 * Completion callback for saving one ticket of a join. It carries the park, the ticket list, the
 * index and the receiver, and posts the result to JoinTableSaveStepRunnable on the main looper so
 * that the next step runs there. The ticket passed in is not used.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

import java.util.ArrayList;

public class pPark$JoinSaveCallback implements cDBTicket.OncCommCompleted {
    final pPark park;
    ArrayList<sdTicket> tickets;
    pPark.IJoinTableTicketsSaveReceipt receipts;
    int index;

    public pPark$JoinSaveCallback(pPark _park, int _index, ArrayList<sdTicket> _tickets, pPark.IJoinTableTicketsSaveReceipt _receipts) {
        park = _park;
        index = _index;
        tickets = _tickets;
        receipts = _receipts;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket _ticket) {
        // nos lo traemos al hilo principal
        new Handler(Looper.getMainLooper()).post(new pPark$JoinSaveCallback$JoinTableSaveStepRunnable(this, result));
    }
}
