/*
 * Ends the unlock flow when the user declines to retry. It calls OnComplete on the original
 * listener, the same call the success path makes, and skips a null listener.
 */
package com.selvorix.pos.components.sales;

public class UnlockSaveNotifyRunnable implements Runnable {
    public final UnlockSaveRetryDialogListener dialogListener;

    public UnlockSaveNotifyRunnable(UnlockSaveRetryDialogListener pDialogListener) {
        this.dialogListener = pDialogListener;
    }

    @Override
    public void run() {
        if (this.dialogListener.failure.handler.listener != null) {
            // Notificar al listener
            this.dialogListener.failure.handler.listener.OnComplete();
        }
    }
}
