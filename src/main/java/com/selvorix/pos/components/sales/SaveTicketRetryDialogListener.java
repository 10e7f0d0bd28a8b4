package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

/**
 * Decides what follows the retry question after a failed ticket save. OK posts
 * SaveTicketRetryRunnable to save again. Any other answer posts SaveTicketNotifyRunnable to report
 * completion. Both are posted to the main looper.
 */
public class SaveTicketRetryDialogListener implements pQuestion.OnDialogResult {
    public final SaveTicketFailureRunnable failure;

    public SaveTicketRetryDialogListener(SaveTicketFailureRunnable pFailure) {
        this.failure = pFailure;
    }

    @Override
    public void onResult(Object value, pQuestion.DialogResult result) {
        // si el usuario acepta reintentar guardado
        if (result == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(
                    new SaveTicketRetryRunnable(this)
            );
        } else {
            new Handler(Looper.getMainLooper()).post(
                    new SaveTicketNotifyRunnable(this)
            );
        }
    }
}
