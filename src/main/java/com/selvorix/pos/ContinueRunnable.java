/*
 * Main-thread task posted by ContinueDialogListener that continues the splash assistant with the
 * listener's callback, which it reaches through that listener's license callback.
 */
package com.selvorix.pos;

public class ContinueRunnable implements Runnable {
    private final ContinueDialogListener dialogListener;

    public ContinueRunnable(final ContinueDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void run() {
        dialogListener.licenseCallback.splash.executeAssistantContinue(dialogListener.callback);
    }
}
