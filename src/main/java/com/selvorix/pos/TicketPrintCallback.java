/*
 * Receives the ticket saved directly by GermanTicketRunnable and posts a PrintAfterTicketRunnable
 * on the main looper, keeping the runnable so the print step can reach the sales screen.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class TicketPrintCallback implements com.selvorix.pos.pSales.TicketCallback {
    public final GermanTicketRunnable runnable;

    public TicketPrintCallback(final GermanTicketRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onTicket(sdTicket ticket) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new PrintAfterTicketRunnable(this,ticket));
    }
}
