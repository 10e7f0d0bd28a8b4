/*
 * Entry callback of the work-ticket flow: when a ticket arrives, it posts a GermanTicketRunnable
 * on the main looper and passes itself so later steps can reach the sales screen.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class MainThreadTicketListener implements com.selvorix.pos.pSales.TicketCallback {
    public final pSales sales;

    public MainThreadTicketListener(final pSales sales) {
        this.sales = sales;
    }

    @Override
    public void onTicket(sdTicket ticket) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new GermanTicketRunnable(this,ticket));
    }
}
