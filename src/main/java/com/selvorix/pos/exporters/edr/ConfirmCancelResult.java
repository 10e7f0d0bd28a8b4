/*
 * Receives the answer to the cancel question and posts CancelPaymentCompletion to the main looper
 * only when the answer is OK. Any other answer does nothing, so the completion callback is not
 * called in that case.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class ConfirmCancelResult implements pQuestion.OnDialogResult {
    public final ConfirmCancelPayment owner;

    public ConfirmCancelResult(ConfirmCancelPayment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new CancelPaymentCompletion(this));
        }
    }
}
