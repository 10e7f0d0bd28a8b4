/*
 * Receives the ticket from the kiosk and posts GermanTicketTask to the main looper, which starts
 * the German ticket save and print chain. It holds the kiosk that the later tasks in that chain
 * reach back to.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class TicketCallback implements com.selvorix.pos.kiosk.pKioskSales.TicketCallback2 {
    public final pKioskSales kiosk;

    public TicketCallback(pKioskSales kioskSales) {
        this.kiosk = kioskSales;
    }

    @Override
    public void handleTicket(sdTicket sdTicket) {
        new Handler(Looper.getMainLooper()).post(new GermanTicketTask(this, sdTicket));
    }
}
