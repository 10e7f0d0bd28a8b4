/*
 * Receives the completion of an asynchronous ticket delete and posts a DeleteTicketResultRunnable
 * with the result to the main looper, so the follow-up UI work runs on the main thread. It holds
 * the caja and ticket number captured before the delete, because the runnable uses them to remove
 * the pending-ticket entry.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class DeleteTicketCompletionHandler implements cDBTicket.OncCommCompleted {
    public final TicketOperationListener ticketOperation;
    public final String caja;
    public final int ticketNumber;

    public DeleteTicketCompletionHandler(TicketOperationListener ticketOperation, String caja, int ticketNumber) {
        this.ticketOperation = ticketOperation;
        this.caja = caja;
        this.ticketNumber = ticketNumber;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // The returned ticket is not passed on; only the result and this handler reach the
        // runnable.
        new Handler(Looper.getMainLooper()).post(new DeleteTicketResultRunnable(DeleteTicketCompletionHandler.this, result));
    }
}
