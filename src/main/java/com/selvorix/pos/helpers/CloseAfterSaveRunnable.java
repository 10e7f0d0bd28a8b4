/*
 * Main-thread close-out after SaveTicketAfterRefundMessage saves the rectified ticket: closes the
 * busy dialog, shows that ticket through TicketButtonClick with its header's getCaja and
 * getNumticket values, dismisses the screen's card, and clears processingActive last.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.components.forms.inoutBusy;

public class CloseAfterSaveRunnable implements Runnable {
    public final SaveCompletedHandler outer;

    public CloseAfterSaveRunnable(final SaveCompletedHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        synchronized (cSearchReceipts.LOCK) {
            // Four outer hops reach cSearchReceipts, and three reach RefundCompletionRunnable.
            if (this.outer.outer.outer.outer.busyDialog != null) {
                inoutBusy.destroy(this.outer.outer.outer.outer.busyDialog);
            }
            this.outer.outer.outer.outer.busyDialog = null;
        }

        this.outer.outer.outer.outer.TicketButtonClick(0, this.outer.outer.outer.rectifiedTicket.GetCabecera().getCaja(), this.outer.outer.outer.rectifiedTicket.GetCabecera().getNumticket(), "");
        cSearchReceipts.cardOf(this.outer.outer.outer.outer).dismiss();

        this.outer.outer.outer.outer.processingActive = false;
    }
}
