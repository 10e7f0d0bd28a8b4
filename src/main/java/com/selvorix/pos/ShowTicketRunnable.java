/*
 * Asks the sales screen's ticket view to display the ticket identified by the callback's key and
 * number.
 */
package com.selvorix.pos;

public class ShowTicketRunnable implements Runnable {
    final SalesUnlockSaveTicketCallback callback;

    public ShowTicketRunnable(SalesUnlockSaveTicketCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        pSales.getTicketView(callback.sales).ShowTicket(callback.key, callback.number);
    }
}
