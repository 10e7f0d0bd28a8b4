/*
 * Receives the ticket saved after the work card's confirm button and posts PrintGermanTicketTask
 * on the main looper to print it. It keeps the click handler so that task can follow the chain
 * back to the kiosk for its error message.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class GermanWorkTicketCallback implements com.selvorix.pos.kiosk.pKioskSales.TicketCallback2 {
    public final GermanWorkValueClickHandler valueClickHandler;

    public GermanWorkTicketCallback(GermanWorkValueClickHandler germanWorkValueClickHandler) {
        this.valueClickHandler = germanWorkValueClickHandler;
    }

    @Override
    public void handleTicket(sdTicket sdTicket) {
        new Handler(Looper.getMainLooper()).post(new PrintGermanTicketTask(this, sdTicket));
    }
}
