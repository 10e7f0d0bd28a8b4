package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

/**
 * After the ticket is saved, it moves on to step 3 of cancelling the delivery note. A failed save
 * stops here with the save error instead, as in ConciliationCallback.
 */
public class DeliveryNoteCancelCallback implements cDBTicket.OncCommCompleted {
    public final ConciliationCallback outer;

    public DeliveryNoteCancelCallback(final ConciliationCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCompleted(final syTickets.syResult result, final sdTicket savedTicket) {
        if (result != syTickets.syResult.syOK) {
            new Handler(Looper.getMainLooper()).post(new SaveErrorMessageRunnable(this.outer));
            return;
        }
        this.outer.receipts.doDeliveryNoteCancelStep3(this.outer.ticket, this.outer.secondTicket);
    }
}
