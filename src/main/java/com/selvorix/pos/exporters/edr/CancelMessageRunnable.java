/*
 * Runs on the main looper after CancelMessageCallback fires. It cancels the payment using the
 * PaymentResultMessenger's exporter and context, then notifies that messenger's listener.
 */
package com.selvorix.pos.exporters.edr;

public class CancelMessageRunnable implements Runnable {
    public final CancelMessageCallback parent;

    public CancelMessageRunnable(CancelMessageCallback parent) { this.parent = parent; }

    @Override
    public void run() {
        parent.parent.exporter.doPaymentCancel(parent.parent.context);
        // The listener is optional; when it is null, no one is notified.
        if (parent.parent.listener!=null) {
            parent.parent.listener.onCompleted();
        }
    }
}
