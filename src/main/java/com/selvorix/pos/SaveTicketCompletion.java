/*
 * Handles the result of the ticket unlock that ParkingNameClickHandler starts when no ticket is
 * loaded.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveTicketCompletion implements cDBTicket.OncCommCompleted {
    public final ParkingNameClickHandler handler;

    public SaveTicketCompletion(ParkingNameClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // Any result other than syOK posts the save-error message to the main thread; syOK reloads
        // the screen through RecoverOrCreateTicket with the handler's ticket key.
        if (result != syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new SaveTicketErrorMessage(this));
        } else if (result == syTickets.syResult.syOK) {
            this.handler.sales.RecoverOrCreateTicket(this.handler.ticketKey);
        }
    }
}
