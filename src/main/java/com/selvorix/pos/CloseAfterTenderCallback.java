/*
 * Closes the sales screen once the last-tendered display is processed. It builds a result intent
 * with an empty cash box, code 0 and last action "C", drops the ticket and its view, then returns
 * result 1 and finishes.
 */
package com.selvorix.pos;

import android.content.Intent;

public class CloseAfterTenderCallback implements pSales.iLastTenderedCallback {
    final PaymentFinishedRunnable runnable;

    public CloseAfterTenderCallback(PaymentFinishedRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void processed() {
        runnable.listener.sales.callingIntent = new Intent();
        runnable.listener.sales.callingIntent.putExtra("CAJA", "");
        runnable.listener.sales.callingIntent.putExtra("CODIGO", 0);
        runnable.listener.sales.callingIntent.putExtra("LASTACTION", "C");
        runnable.listener.sales.ticket = null;
        // The view is closed and destroyed before its reference is cleared, and only when one
        // exists.
        if (runnable.listener.sales.ticketView != null) {
            runnable.listener.sales.ticketView.CloseView();
            runnable.listener.sales.ticketView.Destroy();
        }
        runnable.listener.sales.ticketView = null;
        runnable.listener.sales.setResult(1, runnable.listener.sales.callingIntent);
        runnable.listener.sales.finish();
    }
}
