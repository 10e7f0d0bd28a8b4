/*
 * Second step of a ticket save chain, run when the first save reports its result. On syOK it
 * conciliates the ticket held in this callback, then starts another save whose completion goes to
 * a DeliveryNoteCancelCallback. Any other result skips all of that and is handed to the main
 * thread.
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

/**
 * After a ticket save completes, conciliates this.ticket's production and payments and saves it
 * again; on failure the busy dialog is closed, processingActive released and an error message
 * shown.
 */
public class ConciliationCallback implements cDBTicket.OncCommCompleted {
    public final cSearchReceipts receipts;
    public final sdTicket ticket;
    public final sdTicket secondTicket;

    public ConciliationCallback(cSearchReceipts receipts, sdTicket ticket, sdTicket secondTicket) {
        super();
        this.receipts = receipts;
        this.ticket = ticket;
        this.secondTicket = secondTicket;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // The ticket parameter is not used here; every step below works on this.ticket, the one
        // passed to the constructor.
        if (result != syTickets.syResult.syOK) {
            // Posting to the main looper runs the error handling on the UI thread, whatever thread
            // calls onCompleted; the return keeps a failed save from being conciliated and saved
            // again.
            new Handler(Looper.getMainLooper()).post(new SaveErrorMessageRunnable(this));
            return;
        }

        // Production and payment info are both conciliated before the save, so the saved ticket
        // carries both results.
        cProduction.conciliateTicket(this.ticket);
        cTicket.getzTicket().ConcilePaymentInfo(this.ticket, receipts.voidPayments);

        cDBTicket.cCommSaveTicket commSave = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
        // The training flag is read from the global main object at this point, so the second save
        // uses the current mode.
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.TICKET = this.ticket;
        // The listener is set before execute so the save's completion reaches
        // DeliveryNoteCancelCallback.
        commSave.SetOncCommCompleted(new DeliveryNoteCancelCallback(this));
        commSave.execute(data);
    }
}
