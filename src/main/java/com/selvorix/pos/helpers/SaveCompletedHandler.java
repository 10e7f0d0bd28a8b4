/*
 * Completion listener for the rectified-ticket save begun by SaveTicketAfterRefundMessage. For any
 * result it posts CloseAfterSaveRunnable to the main looper, which closes the busy dialog and
 * updates the screen.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveCompletedHandler implements cDBTicket.OncCommCompleted {
    public final SaveTicketAfterRefundMessage outer;

    public SaveCompletedHandler(final SaveTicketAfterRefundMessage outer) {
        this.outer = outer;
    }

    @Override
    public void onCompleted(final syTickets.syResult result, final sdTicket savedTicket) {
        new Handler(Looper.getMainLooper()).post(new CloseAfterSaveRunnable(this));
    }
}
