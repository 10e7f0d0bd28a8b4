/*
 * Routes the answer to the retry question after a failed save-and-unlock. OK posts
 * SaveAndUnlockRetryRunnable, which starts the save again. Any other result posts
 * SaveAndUnlockNotifyRunnable, which reports completion. Both are posted through the main looper.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class SaveAndUnlockRetryDialogListener implements pQuestion.OnDialogResult {
    public final SaveAndUnlockFailureRunnable failure;

    public SaveAndUnlockRetryDialogListener(SaveAndUnlockFailureRunnable pFailure) {
        this.failure = pFailure;
    }

    @Override
    public void onResult(Object value, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(new SaveAndUnlockRetryRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new SaveAndUnlockNotifyRunnable(this));
        }
    }
}
