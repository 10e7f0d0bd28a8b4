/*
 * Handles the answer to the retry question shown after a failed daily cash send. OK resends the
 * same DailyCash through the activity, which starts a new send and listener cycle. Cancel finishes
 * the activity as closed anyway.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;

public class RetryDialogListener implements pQuestion.OnDialogResult {
    public final SendResultRunnable runnable;

    public RetryDialogListener(final SendResultRunnable _runnable){
        runnable = _runnable;
    }

    @Override
    public void onResult(Object resultObject, pQuestion.DialogResult dialogResult) {
        // Any other dialog result matches no case, so the activity stays open.
        switch (dialogResult){
            case OK:
                // Retry sending the daily cash
                SendDailyCashListener listener = runnable.listener;
                listener.activity.sendDailyCash(listener.cash);
                break;
            case CANCEL:
                // Close anyway without sending
                runnable.listener.activity.finishWithClosed();
                break;
        }
    }
}
