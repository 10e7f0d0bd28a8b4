/*
 * Receives the answer to the retry dialog opened by a failed RestfulServerRetryOnFailure request.
 * OK posts a call to the request's run(), which starts a new attempt on a new worker thread. Any
 * other answer posts a CancelConfirmRunnable, which asks the user to confirm the cancel. failure
 * and value are public so that runnable and its listener can reach the request and the value to
 * report.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class RetryDialogListener implements pQuestion.OnDialogResult {
    public final RestfulServerRetryOnFailure failure;
    public final Object value;

    public RetryDialogListener(final RestfulServerRetryOnFailure failure, final Object value) {
        this.failure = failure;
        this.value = value;
    }

    private void retryRequest() {
        failure.run();
    }

    @Override
    public void onResult(Object result, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(() -> RetryDialogListener.this.retryRequest());
        } else {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new CancelConfirmRunnable(RetryDialogListener.this));
        }
    }
}
