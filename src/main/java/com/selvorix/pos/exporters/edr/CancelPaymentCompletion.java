/*
 * Runs on the main looper once the user confirms the cancel question. It reaches the exporter
 * through ConfirmCancelResult and ConfirmCancelPayment, cancels the payment with the stored
 * context, then calls the optional callback.
 */
package com.selvorix.pos.exporters.edr;

public class CancelPaymentCompletion implements Runnable {
    public final ConfirmCancelResult owner;

    public CancelPaymentCompletion(ConfirmCancelResult owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ConfirmCancelPayment outer = owner.owner;
        outer.owner.doPaymentCancel(outer.context);
        if (outer.callback != null) outer.callback.onCompleted();
    }
}
