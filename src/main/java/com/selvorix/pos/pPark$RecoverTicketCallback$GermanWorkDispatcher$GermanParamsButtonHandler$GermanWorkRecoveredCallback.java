/*
 * Save callback for a ticket whose German work parameters have been entered. Whatever thread
 * reports the save, it posts PrintGermanTicketRunnable with the saved ticket, which may be null,
 * to the main looper, where either the print or the error alert happens.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;

public class pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler$GermanWorkRecoveredCallback implements com.selvorix.pos.pPark.TicketCallback {
    final pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler paramsHandler;

    public pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler$GermanWorkRecoveredCallback(pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler _paramsHandler) {
        paramsHandler = _paramsHandler;
    }

    @Override
    public void onTicket(sdTicket ticket) {
        new Handler(Looper.getMainLooper()).post(new pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler$GermanWorkRecoveredCallback$PrintGermanTicketRunnable(this,ticket));
    }
}
