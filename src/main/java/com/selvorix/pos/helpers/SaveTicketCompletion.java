/*
 * Completion for the ticket save started by TicketSyncCompletion. It ignores the save result and
 * the ticket passed in, and moves on to doVoid_InternalPostFiscal2 with the three tickets captured
 * at construction.
 */
package com.selvorix.pos.helpers;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class SaveTicketCompletion implements cDBTicket.OncCommCompleted {
    public final TicketSyncCompletion completion;
    public final sdTicket currentTicket;
    public final sdTicket newTicket;
    public final sdTicket cloudTicket;

    /**
     * TicketSyncCompletion passes conciliatedTicket, deliveryNote and ticket in that order, so
     * they arrive here as currentTicket, newTicket and cloudTicket.
     */
    public SaveTicketCompletion(TicketSyncCompletion completion, final sdTicket currentTicket, final sdTicket newTicket, final sdTicket cloudTicket) {
        this.completion = completion;
        this.currentTicket = currentTicket;
        this.newTicket = newTicket;
        this.cloudTicket = cloudTicket;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        completion.callback.outer.doVoid_InternalPostFiscal2(currentTicket,newTicket,cloudTicket);
    }
}
