/*
 * Receives the ticket saved after the parameter window is confirmed and posts a
 * PrintGermanTicketRunnable to the main looper. It passes itself so the print step can reach the
 * sales screen through the click handler chain.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class GermanTicketCallback implements com.selvorix.pos.pSales.TicketCallback {
    public final GermanParamsClickHandler paramsHandler;

    public GermanTicketCallback(final GermanParamsClickHandler paramsHandler) {
        this.paramsHandler = paramsHandler;
    }

    @Override
    public void onTicket(sdTicket ticket) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new PrintGermanTicketRunnable(this,ticket));
    }
}
