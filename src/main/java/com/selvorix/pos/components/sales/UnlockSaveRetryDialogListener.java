package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

/**
 * Routes the answer to the unlock retry question. OK posts UnlockSaveRetryRunnable, which repeats
 * UnlockTicket. Any other answer posts UnlockSaveNotifyRunnable, which reports completion. Both
 * are posted on the main looper.
 */
public class UnlockSaveRetryDialogListener implements pQuestion.OnDialogResult {
    public final UnlockSaveFailureRunnable failure;

    public UnlockSaveRetryDialogListener(UnlockSaveFailureRunnable pFailure) {
        this.failure = pFailure;
    }

    @Override
    public void onResult(Object value, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(new UnlockSaveRetryRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new UnlockSaveNotifyRunnable(this));
        }
    }
}
