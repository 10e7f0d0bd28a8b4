/*
 * Receives the result of the delete request started by DeleteTicketRunnable and posts a
 * DeleteTicketDoneRunnable to the main thread. That runnable closes the busy dialog and may show a
 * message, so it runs on the main thread whichever thread calls back here. The returned ticket is
 * not used.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class DeleteTicketCompletedListener implements cDBTicket.OncCommCompleted {
    public final DeleteTicketRunnable runnable;

    public DeleteTicketCompletedListener(final DeleteTicketRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCompleted(final syTickets.syResult result, final sdTicket sdTicket) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DeleteTicketDoneRunnable(this, result));
    }
}
