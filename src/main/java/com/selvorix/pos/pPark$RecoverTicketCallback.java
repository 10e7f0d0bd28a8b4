/*
 * Callback for a recovered ticket; it posts GermanWorkDispatcher with the ticket, which may be
 * null, to the main looper so that the follow-up runs there.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class pPark$RecoverTicketCallback implements com.selvorix.pos.pPark.TicketCallback {
    pPark park;

    public pPark$RecoverTicketCallback(pPark _park) {
        this.park = _park;
    }

    @Override
    public void onTicket(final sdTicket ticket) {
        new Handler(Looper.getMainLooper()).post(new pPark$RecoverTicketCallback$GermanWorkDispatcher(this, ticket));
    }
}
