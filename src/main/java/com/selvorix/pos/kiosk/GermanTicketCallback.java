/*
 * Called when the kiosk has finished saving a GERMW ticket from GermanTicketTask. It moves to the
 * main looper and posts PrintTicketTask to print the saved ticket, which handles a null ticket
 * with an alert.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class GermanTicketCallback implements com.selvorix.pos.kiosk.pKioskSales.TicketCallback2 {
    public final GermanTicketTask ticketTask;

    public GermanTicketCallback(GermanTicketTask germanTicketTask) {
        this.ticketTask = germanTicketTask;
    }

    @Override
    public void handleTicket(sdTicket sdTicket) {
        new Handler(Looper.getMainLooper()).post(new PrintTicketTask(this, sdTicket));
    }
}
