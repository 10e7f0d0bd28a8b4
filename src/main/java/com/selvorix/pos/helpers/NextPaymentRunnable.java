/*
 * Runs on the main thread as one step of the voucher reprint loop: it reprints the item at index
 * if one remains, otherwise it notifies the listener, when one is set.
 */
package com.selvorix.pos.helpers;

public class NextPaymentRunnable implements Runnable {
    public final PaymentExportCallback callback;
    public final int index;

    public NextPaymentRunnable(PaymentExportCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void run() {
        if (index < callback.items.size()) {
            callback.receipts.reprintVoucher(callback.ticket, callback.listener, callback.items, index);
        } else if (callback.listener != null) {
            callback.listener.finished();
        }
    }
}
