/*
 * Receives the outcome of the source-ticket delete started by DeleteTicketCompletion. It hands the
 * outcome to the main thread as a DeleteResultRunnable, along with the caja and ticket number
 * captured before the delete.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class DeleteResultCallback implements cDBTicket.OncCommCompleted {
    public final DeleteTicketCompletion deleteTicketCompletion;
    public final String caja;
    public final int ticketNumber;

    public DeleteResultCallback(DeleteTicketCompletion deleteTicketCompletion, String caja, int ticketNumber) {
        this.deleteTicketCompletion = deleteTicketCompletion;
        this.caja = caja;
        this.ticketNumber = ticketNumber;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // Only the result is passed on; the ticket argument is dropped.
        new Handler(Looper.getMainLooper()).post(new DeleteResultRunnable(this, result));
    }
}
