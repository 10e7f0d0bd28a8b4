/*
 * Starts the save-and-unlock again by calling SaveTicketAndUnLock on the handler's ticket view. It
 * passes the original listener along, taken from the handler's fields.
 */
package com.selvorix.pos.components.sales;

public class SaveAndUnlockRetryRunnable implements Runnable {
    public final SaveAndUnlockRetryDialogListener dialogListener;

    public SaveAndUnlockRetryRunnable(SaveAndUnlockRetryDialogListener pDialogListener) {
        this.dialogListener = pDialogListener;
    }

    @Override
    public void run() {
        this.dialogListener.failure.handler.ticketView.SaveTicketAndUnLock(this.dialogListener.failure.handler.listener);
    }
}
