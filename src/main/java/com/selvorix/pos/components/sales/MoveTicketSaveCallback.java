/*
 * Once a line has been moved in, saves the destination ticket through cDBTicket.cCommSaveTicket;
 * TicketOperationListener takes the save result.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.database.cDBTicket;

public class MoveTicketSaveCallback implements com.selvorix.pos.components.sales.cTicketView.ICompletedCallback {

    final String table;
    final String zone;
    final sdTicket ticket;
    final MoveTicketLineCallback moveTicketLine;

    /**
     * station is stored as table.
     */
    MoveTicketSaveCallback(final MoveTicketLineCallback owner, final sdTicket ticket, final String zone, final String station) {
        this.moveTicketLine = owner;

        this.ticket = ticket;
        this.zone = zone;
        this.table = station;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void completed() {
        cDBTicket.cCommSaveTicket save = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();

        data.TICKET = this.ticket;
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        // The save does not print and asks for the ticket to be unlocked; the training flag
        // follows the main object.
        data.PRINT = false;
        data.UNLOCK = true;

        // The listener is attached before execute starts the save.
        save.SetOncCommCompleted(new TicketOperationListener(this));
        save.execute(data);
    }
}
