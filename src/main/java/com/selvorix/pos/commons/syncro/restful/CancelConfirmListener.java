/*
 * Handles the answer from the cancel-confirmation dialog of a failed retryable request. An OK
 * answer posts a new run() of the request to the main looper, so the whole request, dialog and
 * retry cycle starts again. Any other answer ends the cycle: the stored failure value goes to the
 * request's callback with an Error status.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;
import com.selvorix.cloud.commons.restful.cRestfulBase;

public class CancelConfirmListener implements pQuestion.OnDialogResult {
    private final CancelConfirmRunnable runnable;

    public CancelConfirmListener(final CancelConfirmRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Calls run() on the request again, which starts a new background thread for it.
     */
    private void retryRequest() {
        runnable.retryListener.failure.run();
    }

    private void reportError(Object value) {
        if (runnable.retryListener.failure.requestCallback() != null) {
            runnable.retryListener.failure.requestCallback().onFinished(runnable.retryListener.failure, cRestfulBase.RequestResultStatus.Error, value);
        }
    }

    @Override
    public void onResult(Object result, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(() -> CancelConfirmListener.this.retryRequest());
        } else {
            // Follows the request's own main-thread flag, so a cancelled request reports on the
            // same kind of thread a finished one would; otherwise the callback runs on the thread
            // that delivered the dialog answer.
            if (runnable.retryListener.failure.returnsInMainThread()) {
                Handler handler = new Handler(Looper.getMainLooper());
                final Object value = runnable.retryListener.value;

                handler.post(() -> CancelConfirmListener.this.reportError(value));
            } else {
                if (runnable.retryListener.failure.requestCallback() != null) {
                    runnable.retryListener.failure.requestCallback().onFinished(runnable.retryListener.failure,
                            cRestfulBase.RequestResultStatus.Error, runnable.retryListener.value);
                }
            }
        }
    }
}
