/*
 * Runs after the ticket sync reported by cDBTicket, ignoring its result and ticket arguments, and
 * drives the rest of the void. It first syncs the loyalty-card cancellation for the conciliated
 * ticket. It then either saves callback.ticket and continues through SaveTicketCompletion or, when
 * there is no such ticket, goes straight to doVoid_InternalPostFiscal2. Both paths end in
 * doVoid_InternalPostFiscal2 with the conciliated ticket, the delivery note and the ticket, in
 * that order.
 */
package com.selvorix.pos.helpers;

import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class TicketSyncCompletion implements cDBTicket.OncCommCompleted {
    public final ConciliateAndSaveCallback callback;

    public TicketSyncCompletion(ConciliateAndSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        cPersistLoyaltyCards.IAsyncResult completion = new cPersistLoyaltyCards.IAsyncResult() {
            @Override
            public void onResult(boolean result) {
                // The sync result is not checked, so the void goes on even after a failed
                // loyalty cancellation.
                if (callback.ticket != null) {
                    // Conciliation and the zero CodigoCocina value are applied before the save
                    // data is built, so the stored ticket carries both.
                    cProduction.conciliateTicket(callback.ticket);
                    callback.ticket.GetCabecera().setCodigoCocina(0);
                    cDBTicket.cCommSaveTicket commTask = new cDBTicket.cCommSaveTicket();
                    cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
                    data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    data.TICKET = callback.ticket;
                    data.PRINTKITCHEN = false;
                    commTask.SetOncCommCompleted(new SaveTicketCompletion(TicketSyncCompletion.this,callback.conciliatedTicket,callback.deliveryNote,callback.ticket));
                    commTask.execute(data);
                } else {
                    callback.outer.doVoid_InternalPostFiscal2(callback.conciliatedTicket,callback.deliveryNote,callback.ticket);
                }
            }
        };
        // The save chain above starts only once the loyalty cancellation sync answers.
        cPersistLoyaltyCards.syncCancellation(callback.conciliatedTicket, completion);
    }
}
