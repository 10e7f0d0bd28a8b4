package com.selvorix.pos.helpers;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

/**
 * Runs the final void step once the save finishes, whatever the save result.
 */
public class SaveTicketCompletion implements cDBTicket.OncCommCompleted {
    public final TicketSyncCompletion completion;
    public final sdTicket first;
    public final sdTicket second;
    public final sdTicket third;

    public SaveTicketCompletion(TicketSyncCompletion completion, final sdTicket first, final sdTicket second, final sdTicket third) {
        this.completion = completion;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // Tickets go on in the order given to the constructor; TicketSyncCompletion passes them
        // already reordered.
        completion.callback.outer.doVoid_InternalPostFiscal2(first,second,third);
    }
}
