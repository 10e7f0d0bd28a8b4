/*
 * Cancels the payment using the PaymentResultMessenger's exporter and context, then calls the
 * messenger's listener unless it is null.
 */
package com.selvorix.pos.exporters.edr;

public class DelayedPaymentCancelRunnable implements Runnable {
    public final PaymentResultMessenger parent;

    public DelayedPaymentCancelRunnable(PaymentResultMessenger parent) { this.parent = parent; }

    @Override
    public void run() {
        parent.exporter.doPaymentCancel(parent.context);
        if (parent.listener!=null) {
            parent.listener.onCompleted();
        }
    }
}
