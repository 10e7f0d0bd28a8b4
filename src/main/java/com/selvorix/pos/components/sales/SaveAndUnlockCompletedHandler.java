/*
 * Receives the result of a save-and-unlock and passes it to the main thread. syOK posts
 * SaveAndUnlockSuccessRunnable; any other result posts SaveAndUnlockFailureRunnable, which offers
 * a retry. Both runnables reach the ticket view and listener through this handler's fields.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveAndUnlockCompletedHandler implements cDBTicket.OncCommCompleted {
    public final cTicketView ticketView;
    public final cTicketView.ISaveTicketListener listener;

    public SaveAndUnlockCompletedHandler(cTicketView pTicketView, cTicketView.ISaveTicketListener pListener) {
        this.ticketView = pTicketView;
        this.listener = pListener;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket response) {
        // The response ticket is ignored; only the result picks the branch.
        if (result == syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new SaveAndUnlockSuccessRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new SaveAndUnlockFailureRunnable(this));
        }
    }
}
