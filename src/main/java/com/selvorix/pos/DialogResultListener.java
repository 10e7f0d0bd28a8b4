/*
 * Receives the answer to the new-ticket question and posts it, together with this listener, as a
 * NewTicketRunnable on the main looper.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class DialogResultListener implements pQuestion.OnDialogResult {
    public final ShowNewTicketDialog dialog;

    public DialogResultListener(final ShowNewTicketDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(Object theForm, pQuestion.DialogResult dialogResult) {
        // Posting keeps ticket creation on the main thread, whichever thread delivers the dialog
        // result.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new NewTicketRunnable(this,dialogResult));
    }
}
