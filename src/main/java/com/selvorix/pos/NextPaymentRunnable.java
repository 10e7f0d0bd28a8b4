/*
 * Runs one step of the payment reprint loop. While index is inside the payment list it reprints
 * that payment; past the end it calls the finished callback, if one was given. With 3 payments,
 * index 2 reprints the last one and index 3 calls finished.
 */
package com.selvorix.pos;

public class NextPaymentRunnable implements Runnable {
    public final PaymentExportCallback callback;
    public final int index;

    public NextPaymentRunnable(final PaymentExportCallback callback, final int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void run() {
        if (index < this.callback.payments.size())
            this.callback.park.reprintPaymentAt(this.callback.ticket, this.callback.finishedCallback, this.callback.payments, index);
        else
            if (this.callback.finishedCallback != null) this.callback.finishedCallback.finished();
    }
}
