/*
 * Asks the exporter to cancel the payment with the TimeoutRunnable's context and waits for the
 * outcome on a TimeoutCancelCallback.
 */
package com.selvorix.pos.exporters.edr;

public class TimeoutCancelRunnable implements Runnable {
    public final TimeoutRunnable timeout;

    public TimeoutCancelRunnable(final TimeoutRunnable timeout) {
        this.timeout = timeout;
    }

    @Override
    public void run() {
        timeout.exporter.doPaymentCancel(
                timeout.context,
                new TimeoutCancelCallback(this)
        );
    }
}
