/*
 * Acts on the answer to the cancel-confirmation dialog: only an OK result leads on, by posting a
 * PaymentCancelRunnable. Every other result drops the request.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class CancelDialogResultHandler implements pQuestion.OnDialogResult {

    public final CancelConfirmTask parent;

    public CancelDialogResultHandler(CancelConfirmTask parent) {this.parent = parent;}

    @Override
    public void onResult(Object identifier, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            // Posting to the main looper makes the cancel run on the UI thread, whatever thread
            // delivered the dialog result.
            new Handler(Looper.getMainLooper())
                    .post(new PaymentCancelRunnable(this));
        }
    }
}
