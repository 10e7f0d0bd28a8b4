/*
 * Completion listener for the rectified-ticket save started by ReprintSaveTicketCallback. For any
 * result it posts CloseAfterReprintRunnable to the main looper, which closes the busy dialog and
 * updates the screen.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class ReprintSaveCompletedHandler implements cDBTicket.OncCommCompleted {
    public final ReprintSaveTicketCallback outer;

    public ReprintSaveCompletedHandler(final ReprintSaveTicketCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCompleted(final syTickets.syResult result, final sdTicket savedTicket) {
        new Handler(Looper.getMainLooper()).post(new CloseAfterReprintRunnable(this));
    }
}
