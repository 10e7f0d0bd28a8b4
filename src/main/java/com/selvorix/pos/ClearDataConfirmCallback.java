/*
 * Handles the second, confirming question of the full data wipe: OK starts the asynchronous delete
 * task, and any other answer resumes normal startup instead.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.assist.aClearFull;

public class ClearDataConfirmCallback implements pQuestion.OnDialogResult {
    public final ClearDataDialogCallback dialog;

    public ClearDataConfirmCallback(final ClearDataDialogCallback dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            // The task runs against the splash screen held by the first-stage dialog callback. Its
            // outcome goes to ClearTicketsTaskCallback, which keeps this object so it can reach
            // that screen later.
            aClearFull.cCallDelete task = new aClearFull.cCallDelete();
            task.theContext = this.dialog.splash;
            task.setOnTaskCompleted(new ClearTicketsTaskCallback(this));
            task.execute(new Object[]{null});
        } else {
            // Declining here still continues startup with the same splash, callback and flag the
            // first dialog received.
            ClearDataDialogCallback d = this.dialog;
            pSplash.callProceedAfterLicenseCheck(d.splash, d.callback, d.flag);
        }
    }
}
