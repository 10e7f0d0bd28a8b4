/*
 * Repeats the unlock by calling UnlockTicket on the same ticket view. It passes the check-line
 * flag, caja, codigo and listener stored in UnlockSaveCompletedHandler, reached through the retry
 * dialog listener and failure runnable.
 */
package com.selvorix.pos.components.sales;

public class UnlockSaveRetryRunnable implements Runnable {
    public final UnlockSaveRetryDialogListener dialogListener;

    public UnlockSaveRetryRunnable(UnlockSaveRetryDialogListener pDialogListener) {
        this.dialogListener = pDialogListener;
    }

    @Override
    public void run() {
        // reintentar la acción con los mismos parámetros
        this.dialogListener.failure.handler.ticketView.UnlockTicket(
                this.dialogListener.failure.handler.checkLine,
                this.dialogListener.failure.handler.caja,
                this.dialogListener.failure.handler.codigo,
                this.dialogListener.failure.handler.listener
        );
    }
}
