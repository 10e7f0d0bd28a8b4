/*
 * Holds the code and number of a daily cash record and, when the user confirms the print question,
 * queues its printing on the main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

class PrintDailyCashDialogListener implements pQuestion.OnDialogResult {
    final pMainMenu menu;
    final String dailyCashCode;
    final int dailyCashNumber;

    PrintDailyCashDialogListener(pMainMenu menu, String dailyCashCode, int dailyCashNumber) {
        this.menu = menu;
        this.dailyCashCode = dailyCashCode;
        this.dailyCashNumber = dailyCashNumber;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // Any answer other than OK does nothing, and no print is queued.
        if (result == pQuestion.DialogResult.OK)
            new Handler(Looper.getMainLooper()).post(new PrintDailyCashRunnable(this));
    }
}
