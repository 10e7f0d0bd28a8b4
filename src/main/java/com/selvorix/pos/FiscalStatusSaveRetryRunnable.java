/*
 * Posted to the main thread by SalesFiscalStatusListener when the fiscal status allows it; saves
 * the ticket and recovers the table using that listener's recover key.
 */
package com.selvorix.pos;

public class FiscalStatusSaveRetryRunnable implements Runnable {
    final SalesFiscalStatusListener listener;

    public FiscalStatusSaveRetryRunnable(SalesFiscalStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.sales.SaveTicketAndRecoverTable_Internal(listener.recoverKey);
    }
}
