/*
 * Runs the reprint choice posted by CheckedItemClickListener and calls the park screen with the
 * stored ticket. For choice 2 it passes a SequenceFinishedHandler, which prints the ticket once
 * the payment sequence ends.
 */
package com.selvorix.pos;

public class CheckedItemRunnable implements Runnable {
    public final CheckedItemClickListener clickListener;
    public final int itemIndex;

    public CheckedItemRunnable(final CheckedItemClickListener clickListener, final int itemIndex) {
        this.clickListener = clickListener;
        this.itemIndex = itemIndex;
    }

    @Override
    public void run() {
        // 0: ticket only, 1: payments only, 2: payments followed by the ticket
        switch(this.itemIndex) {
            case 0:
                // Any index outside 0 to 2 falls through the switch with nothing done.
                this.clickListener.park.pPark_ReprintTicket(this.clickListener.ticket);
                break;
            case 1:
                // A null callback means nothing runs after the last payment is reprinted.
                this.clickListener.park.startPaymentReprint(this.clickListener.ticket, null);
                break;
            case 2:
                this.clickListener.park.startPaymentReprint(this.clickListener.ticket, new SequenceFinishedHandler(this));
                break;
        }
    }
}
