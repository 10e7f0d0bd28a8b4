/*
 * Routes the answer to the cancel question: OK queues CashbackCancelledMessage, and any other
 * result queues CashbackRetryRunnable. Both are posted through a Handler on the main looper, so
 * they run later on the UI thread rather than inside this callback.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class CashbackQuestionListener implements pQuestion.OnDialogResult {
    public final CashbackCancelClickListener clickListener;

    public CashbackQuestionListener(CashbackCancelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(Object data, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(new CashbackCancelledMessage(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new CashbackRetryRunnable(this));
        }
    }
}
