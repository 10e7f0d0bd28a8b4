/*
 * Runs when the user declines to retry a save-and-unlock. It makes the same OnComplete call as the
 * success path, through the dialog listener, failure runnable and handler chain. A null listener
 * is skipped.
 */
package com.selvorix.pos.components.sales;

public class SaveAndUnlockNotifyRunnable implements Runnable {

    public final SaveAndUnlockRetryDialogListener dialogListener;

    public SaveAndUnlockNotifyRunnable(SaveAndUnlockRetryDialogListener pDialogListener) {
        this.dialogListener = pDialogListener;
    }

    @Override
    public void run() {
        if (this.dialogListener.failure.handler.listener != null) {
            this.dialogListener.failure.handler.listener.OnComplete();
        }
    }
}
