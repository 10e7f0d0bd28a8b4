/*
 * Saves again by calling SaveTicket on the handler's ticket view. It passes the original listener,
 * reached through the retry dialog listener and failure runnable.
 */
package com.selvorix.pos.components.sales;

public class SaveTicketRetryRunnable implements Runnable {
    public final SaveTicketRetryDialogListener dialogListener;

    public SaveTicketRetryRunnable(SaveTicketRetryDialogListener pDialogListener) {
        this.dialogListener = pDialogListener;
    }

    @Override
    public void run() {
        // callback para reintentar
        this.dialogListener.failure.handler.ticketView.SaveTicket(this.dialogListener.failure.handler.listener);
    }
}
