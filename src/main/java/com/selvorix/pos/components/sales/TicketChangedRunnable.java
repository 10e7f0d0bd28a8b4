/*
 * Puts a changed ticket into the view on the main thread. Unless the view is frozen, it then
 * redraws the header and tells the ticket listener.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.pos.commons.persistence.sdTicket;

public class TicketChangedRunnable implements Runnable {

    private final sdTicket ticket;
    private final TicketAdapterListener owner;

    TicketChangedRunnable(final TicketAdapterListener owner, final sdTicket ticket) {
        this.owner = owner;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        final cTicketView ticketView = this.owner.ticketView;

        // TICKET is replaced even when the view is frozen; only the redraw and the listener notice
        // are skipped.
        ticketView.TICKET = this.ticket;

        if (!ticketView.frozen) {
            ticketView.ShowCabecera();

            {
                cTicketView.OnTicketListener listener = ticketView.ticketListener;

                if (listener != null) {
                    listener.onTicketChanged(ticketView.TICKET);
                }
            }
        }
    }
}
