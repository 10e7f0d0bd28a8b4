/*
 * Handles the result of the ticket save that ParkingNameClickHandler starts when a ticket is
 * loaded.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveTicketOkCallback implements cDBTicket.OncCommCompleted {
    public final ParkingNameClickHandler handler;

    public SaveTicketOkCallback(ParkingNameClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // Only syOK reloads the screen by the handler's ticket key; unlike SaveTicketCompletion,
        // any other result is dropped with no message.
        if (result == syTickets.syResult.syOK) this.handler.sales.RecoverOrCreateTicket(this.handler.ticketKey);
    }
}
