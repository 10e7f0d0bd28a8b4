/*
 * Ends the save flow when the user declines to retry. It calls OnComplete on the original
 * listener, the same call the success path makes, reached through the dialog listener, failure and
 * handler chain.
 */
package com.selvorix.pos.components.sales;

public class SaveTicketNotifyRunnable implements Runnable {
    public final SaveTicketRetryDialogListener dialogListener;

    public SaveTicketNotifyRunnable(SaveTicketRetryDialogListener pDialogListener) {
        this.dialogListener = pDialogListener;
    }

    @Override
    public void run() {
        // llamada al listener para notificar que se ha completado.
        if (this.dialogListener.failure.handler.listener != null) {
            this.dialogListener.failure.handler.listener.OnComplete();
        }
    }
}
