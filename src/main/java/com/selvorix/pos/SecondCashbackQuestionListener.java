/*
 * Routes the answer to the second cancel question: OK queues SecondCashbackCancelledMessage, and
 * any other result queues SecondCashbackRetryRunnable to run the cashback selection again. Both
 * are posted to the main looper, so they run on the UI thread after this callback returns.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class SecondCashbackQuestionListener implements pQuestion.OnDialogResult {
    public final SecondCashbackDialogListener dialogListener;

    public SecondCashbackQuestionListener(SecondCashbackDialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public void onResult(Object data, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(new SecondCashbackCancelledMessage(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new SecondCashbackRetryRunnable(this));
        }
    }
}
