/*
 * Runs when the payment reprint sequence ends for choice 2 and then reprints the ticket, so the
 * payments print first and the ticket last.
 */
package com.selvorix.pos;

public class SequenceFinishedHandler implements com.selvorix.pos.pPark.FinishedCallback {
    public final CheckedItemRunnable runnable;

    public SequenceFinishedHandler(final CheckedItemRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void finished() {
        this.runnable.clickListener.park.pPark_ReprintTicket(this.runnable.clickListener.ticket);
    }
}
