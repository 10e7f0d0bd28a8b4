/*
 * Runs on the main thread after the rectified ticket from the print prompt is saved: closes the
 * busy dialog, shows the rectified ticket through TicketButtonClick, dismisses the screen's card,
 * then clears processingActive.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.components.forms.inoutBusy;

public class CloseAfterReprintRunnable implements Runnable {
    public final ReprintSaveCompletedHandler outer;

    public CloseAfterReprintRunnable(final ReprintSaveCompletedHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        synchronized (cSearchReceipts.LOCK) {
            // Five outer hops reach cSearchReceipts, and four reach the RefundCompletionRunnable
            // that holds rectifiedTicket.
            if (this.outer.outer.outer.outer.outer.busyDialog != null) {
                inoutBusy.destroy(this.outer.outer.outer.outer.outer.busyDialog);
            }
            this.outer.outer.outer.outer.outer.busyDialog = null;
        }

        this.outer.outer.outer.outer.outer.TicketButtonClick(0, this.outer.outer.outer.outer.rectifiedTicket.GetCabecera().getCaja(), this.outer.outer.outer.outer.rectifiedTicket.GetCabecera().getNumticket(), "");

        cSearchReceipts.cardOf(this.outer.outer.outer.outer.outer).dismiss();

        this.outer.outer.outer.outer.outer.processingActive = false;
    }
}
