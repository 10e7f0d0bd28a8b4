/*
 * Calls SaveTicketAndRecover_Internal on the listener's pSales with the listener's key and code,
 * which repeats the save from a posted Runnable.
 */
package com.selvorix.pos;

public class SaveTicketRetryRunnable implements Runnable {
    public final SaveTicketFiscalizeStatusListener listener;

    public SaveTicketRetryRunnable(SaveTicketFiscalizeStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.sales.SaveTicketAndRecover_Internal(listener.key, listener.code);
    }
}
