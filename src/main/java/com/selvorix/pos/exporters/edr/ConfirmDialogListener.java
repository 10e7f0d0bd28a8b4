/*
 * Handles the answer to the cancel-payment question; only an OK answer continues the chain, by
 * posting CancelConfirmRunnable to the main looper.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class ConfirmDialogListener implements pQuestion.OnDialogResult {
    public final CancelPaymentRunnable cancelPayment;

    public ConfirmDialogListener(final CancelPaymentRunnable cancelPayment) {
        this.cancelPayment = cancelPayment;
    }

    @Override
    public void onResult(Object input,
                         pQuestion.DialogResult result) {
        // Any other result drops the chain here, so for a refused cancel the completion callback
        // is not run.
        if (result == pQuestion.DialogResult.OK) {
            // run on GUI
            new Handler(Looper.getMainLooper()).post(new CancelConfirmRunnable(this));
        }
    }
}
