/*
 * Acknowledges the message shown to users without Z permission. Any result posts ResetFlagRunnable
 * to the main looper to clear zClosePending and finish.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.components.messages.MessageBox;

class ResetFlagDialogListener implements MessageBox.OnDialogResult {
    final ZReportConfirmRunnable confirm;

    ResetFlagDialogListener(ZReportConfirmRunnable confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onResult(Object sender, MessageBox.DialogResult result) {
        new Handler(Looper.getMainLooper()).post(new ResetFlagRunnable(this));
    }
}
