/*
 * Second step of the user-confirmed cancel chain: once the dialog is accepted, this asks the
 * exporter to cancel the payment and hands it a CancelDoneCallback for the outcome.
 */
package com.selvorix.pos.exporters.edr;

public class CancelConfirmRunnable implements Runnable {
    public final ConfirmDialogListener confirmListener;

    public CancelConfirmRunnable(final ConfirmDialogListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        confirmListener.cancelPayment.exporter.doPaymentCancel(
                confirmListener.cancelPayment.context,
                new CancelDoneCallback(this)
        );
    }
}
