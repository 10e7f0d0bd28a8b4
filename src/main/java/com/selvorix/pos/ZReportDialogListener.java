/*
 * Handles the answer to the go-to-Z-report question: Ok posts OpenZReportRunnable and any other
 * answer posts ResetZFlagRunnable, both on the main looper.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.components.messages.MessageBox;

class ZReportDialogListener implements MessageBox.OnDialogResult {
    final ZReportConfirmRunnable confirm;

    ZReportDialogListener(ZReportConfirmRunnable confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onResult(Object sender, MessageBox.DialogResult result) {
        // Both paths end by clearing zClosePending and calling the callback, so the flag is reset
        // whichever answer is given.
        if (result == MessageBox.DialogResult.Ok) {
            new Handler(Looper.getMainLooper()).post(new OpenZReportRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new ResetZFlagRunnable(this));
        }
    }
}
