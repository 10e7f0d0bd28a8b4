package com.selvorix.pos.helpers;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

/**
 * After the ticket is saved, it moves on to step 3 of cancelling the delivery note. The save
 * result is not checked.
 */
public class DeliveryNoteCancelCallback implements cDBTicket.OncCommCompleted {
    public final ConciliationCallback outer;

    public DeliveryNoteCancelCallback(final ConciliationCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCompleted(final syTickets.syResult result, final sdTicket savedTicket) {
        this.outer.receipts.doDeliveryNoteCancelStep3(this.outer.ticket, this.outer.secondTicket);
    }
}
