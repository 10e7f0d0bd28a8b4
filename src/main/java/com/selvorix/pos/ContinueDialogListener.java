/*
 * Resumes the splash assistant after the error message box closes, by posting a ContinueRunnable
 * to the main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.components.messages.MessageBox;

public class ContinueDialogListener implements MessageBox.OnDialogResult {
    public final LicenseCallback licenseCallback;
    public final com.selvorix.pos.pSplash.AssistantCallback callback;

    public ContinueDialogListener(final LicenseCallback licenseCallback, final com.selvorix.pos.pSplash.AssistantCallback callback) {
        this.licenseCallback = licenseCallback;
        this.callback = callback;
    }

    @Override
    public void onResult(Object sender, MessageBox.DialogResult result) {
        // The result is ignored, so every button leads to the same continuation. Posting through a
        // main-looper Handler makes executeAssistantContinue run on the UI thread.
        new Handler(Looper.getMainLooper()).post(new ContinueRunnable(this));
    }
}
