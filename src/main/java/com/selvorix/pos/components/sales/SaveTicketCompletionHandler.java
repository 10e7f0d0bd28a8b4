/*
 * Receives the completion of an asynchronous ticket save made during a move. It posts a
 * SaveTicketResultRunnable with the result to the main looper, so message boxes and the move
 * callback run on the main thread. The saved ticket passed back is not forwarded.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveTicketCompletionHandler implements cDBTicket.OncCommCompleted {
    public final TicketOperationListener ticketOperation;

    public SaveTicketCompletionHandler(TicketOperationListener ticketOperation) {
        this.ticketOperation = ticketOperation;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        new Handler(Looper.getMainLooper()).post(new SaveTicketResultRunnable(SaveTicketCompletionHandler.this, result));
    }
}
