/*
 * Receives the result of a plain ticket save and passes it to the main thread. syOK posts
 * SaveTicketSuccessRunnable; any other result posts SaveTicketFailureRunnable, which offers a
 * retry. Both runnables read the ticket view and listener from this handler's fields.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveTicketCompletedHandler implements cDBTicket.OncCommCompleted {
    public final cTicketView ticketView;
    public final cTicketView.ISaveTicketListener listener;

    public SaveTicketCompletedHandler(cTicketView pTicketView, cTicketView.ISaveTicketListener pListener) {
        this.ticketView = pTicketView;
        this.listener = pListener;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket response) {
        // The returned ticket is not used; only the result decides which runnable is posted.
        if (result == syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new SaveTicketSuccessRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new SaveTicketFailureRunnable(this));
        }
    }
}
