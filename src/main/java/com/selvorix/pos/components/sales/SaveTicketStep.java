/*
 * Runs once the view has moved content into the destination ticket, then saves that ticket without
 * printing and with unlock requested. The save result goes to DeleteTicketCompletion, which
 * deletes the source ticket. Zone and table are carried only for the later log entry.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.database.cDBTicket;

public class SaveTicketStep implements com.selvorix.pos.components.sales.cTicketView.IMoveContentDoneCallback {
    public final MoveTicketCompletion moveTicketCompletion;
    public final sdTicket ticket;
    public final String zone;
    public final String table;

    public SaveTicketStep(MoveTicketCompletion moveTicketCompletion, sdTicket ticket, String zone, String table) {
        this.moveTicketCompletion = moveTicketCompletion;
        this.ticket = ticket;
        this.zone = zone;
        this.table = table;
    }

    @Override
    public void completed() {
        cDBTicket.cCommSaveTicket comm = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData params = new cDBTicket.cCommSaveTicketData();
        params.TICKET = ticket;
        params.TRAINING = cMainObject.INSTANCE.getTRAINING();
        params.PRINT = false;
        params.UNLOCK = true;
        // Saving before deleting means a failed save leaves the source ticket intact.
        comm.SetOncCommCompleted(new DeleteTicketCompletion(this));
        comm.execute(params);
    }
}
