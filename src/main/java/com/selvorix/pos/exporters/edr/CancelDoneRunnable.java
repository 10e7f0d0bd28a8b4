/*
 * Last step of the confirmed cancel chain: on the main thread, it reaches back through the chained
 * links to the completion given to CancelPaymentRunnable and runs it.
 */
package com.selvorix.pos.exporters.edr;

public class CancelDoneRunnable implements Runnable {
    public final CancelDoneCallback cancelDone;

    public CancelDoneRunnable(final CancelDoneCallback cancelDone) {
        this.cancelDone = cancelDone;
    }

    @Override
    public void run() {
        // The PaymentCompletionCallback is always running on GUI thread
        com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.PaymentCompletionCallback completion =
                cancelDone.cancelConfirm.confirmListener.cancelPayment.completion;
        // A null completion means the caller asked for no notice, so the chain just ends.
        if (completion != null)
            completion.onCompleted();
    }
}
