/*
 * Adapter listener that moves both ticket events onto the main looper. A changed ticket goes to
 * TicketChangedRunnable. A read ticket goes to LoadOutOfStockRunnable, so the out-of-stock list is
 * fetched before the ticket is shown.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class TicketAdapterListener implements cTicketViewAdapterV3.OnProductoTicketListener {

    final cTicketView ticketView;
    final cTicketView.IShowTicketListener listener;

    TicketAdapterListener(final cTicketView ticketView, final cTicketView.IShowTicketListener listener) {
        this.ticketView = ticketView;

        this.listener = listener;
    }

    @Override
    public void onTicketChanged(sdTicket mTicket) {
        new Handler(Looper.getMainLooper()).post(new TicketChangedRunnable(this, mTicket));
    }

    @Override
    public void onTicketReaded(sdTicket mTicket) {
        new Handler(Looper.getMainLooper()).post(new LoadOutOfStockRunnable(this, mTicket));
    }
}
