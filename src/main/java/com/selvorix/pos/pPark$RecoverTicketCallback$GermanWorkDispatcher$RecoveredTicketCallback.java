/*
 * Save callback used when no German work data is requested. It posts PrintRecoveredTicketRunnable
 * with the saved ticket to the main looper, so that the print or the error alert runs there.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class pPark$RecoverTicketCallback$GermanWorkDispatcher$RecoveredTicketCallback implements com.selvorix.pos.pPark.TicketCallback {
    final pPark$RecoverTicketCallback$GermanWorkDispatcher dispatcher;

    public pPark$RecoverTicketCallback$GermanWorkDispatcher$RecoveredTicketCallback(pPark$RecoverTicketCallback$GermanWorkDispatcher _dispatcher) {
        dispatcher = _dispatcher;
    }

    @Override
    public void onTicket(sdTicket ticket) {
        new Handler(Looper.getMainLooper()).post(new pPark$RecoverTicketCallback$GermanWorkDispatcher$RecoveredTicketCallback$PrintRecoveredTicketRunnable(this,ticket));
    }
}
