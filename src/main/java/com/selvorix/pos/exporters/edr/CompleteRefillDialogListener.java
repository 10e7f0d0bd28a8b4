/*
 * Receives the answer to the refill-completion question. Only an OK result does anything: it posts
 * a CompleteRefillConfirmed to the main looper, and any other result leaves the refill as it is.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class CompleteRefillDialogListener implements com.selvorix.base.common.pQuestion.OnDialogResult {

    public final CompleteRefillPrompt prompt;

    @Override
    public void onResult(Object data, com.selvorix.base.common.pQuestion.DialogResult res) {
        if (res == com.selvorix.base.common.pQuestion.DialogResult.OK) {
            CompleteRefillConfirmed confirmRunnable = new CompleteRefillConfirmed(this);
            // Posting through a main-looper Handler makes the confirmation run on the main thread,
            // whichever thread delivers the dialog result.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(confirmRunnable);
        }
    }

    public CompleteRefillDialogListener(CompleteRefillPrompt prompt) {
        this.prompt = prompt;
    }
}
