/*
 * Continues a conciliation once the first ticket save reports back. A failed save posts
 * SaveErrorTask to the main looper and ends the chain. A successful one conciliates production and
 * payment info on the conciliated ticket, then saves that ticket a second time.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class ConciliateAndSaveCallback implements cDBTicket.OncCommCompleted {
    public final cSearchReceipts outer;
    public final sdTicket conciliatedTicket;
    public final sdTicket ticket;
    public final sdTicket deliveryNote;

    public ConciliateAndSaveCallback(final cSearchReceipts outer, final sdTicket conciliatedTicket, final sdTicket ticket, final sdTicket deliveryNote) {
        this.outer = outer;
        this.conciliatedTicket = conciliatedTicket;
        this.ticket = ticket;
        this.deliveryNote = deliveryNote;
    }

    @Override
    public void onCompleted(syTickets.syResult saveTicketStatus, sdTicket saveTicketSaved) {
        // Any status other than syOK counts as a failure, and nothing is conciliated.
        if (saveTicketStatus != syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new SaveErrorTask(this));
            return;
        }
        cProduction.conciliateTicket(this.conciliatedTicket);
        // Payment conciliation reads the screen's voidPayments list, the one
        // VoidPaymentResultHandler fills.
        cTicket.getzTicket().ConcilePaymentInfo(this.conciliatedTicket, this.outer.voidPayments);
        cDBTicket.cCommSaveTicket commSave = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
        // The second save takes the current TRAINING flag from cMainObject, and PRINTKITCHEN is
        // not set here.
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.TICKET = this.conciliatedTicket;
        // The next step runs only after this second save reports back, in
        // TicketSyncCompletion.
        commSave.SetOncCommCompleted(new TicketSyncCompletion(this));
        commSave.execute(data);

    }
}
