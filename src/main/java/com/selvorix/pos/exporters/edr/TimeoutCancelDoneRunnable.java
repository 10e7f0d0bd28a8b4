/*
 * Finishes the "returned" timeout path on the main thread by running the completion kept in the
 * TimeoutRunnable, reached through TimeoutCancelRunnable and TimeoutCancelCallback.
 */
package com.selvorix.pos.exporters.edr;

public class TimeoutCancelDoneRunnable implements Runnable {
    public final TimeoutCancelCallback timeoutCancelCallback;

    public TimeoutCancelDoneRunnable(final TimeoutCancelCallback timeoutCancelCallback) {
        this.timeoutCancelCallback = timeoutCancelCallback;
    }

    @Override
    public void run() {
        // The PaymentCompletionCallback is always running on GUI thread
        com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.PaymentCompletionCallback completion =
                timeoutCancelCallback.timeoutCancel.timeout.completion;
        // A null completion ends the chain without any call.
        if (completion != null)
            completion.onCompleted();
    }
}
