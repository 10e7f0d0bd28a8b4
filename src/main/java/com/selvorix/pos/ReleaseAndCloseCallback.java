/*
 * Closes the sales screen after the last-tendered display is processed, as
 * CloseAfterTenderCallback does. It also tears down the busy dialog and releases the payment
 * permit before returning result 1 and finishing.
 */
package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.base.components.forms.inoutBusy;

public class ReleaseAndCloseCallback implements pSales.iLastTenderedCallback {
    final PaymentFinishedRunnable runnable;

    public ReleaseAndCloseCallback(PaymentFinishedRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void processed() {
        runnable.listener.sales.callingIntent = new Intent();
        runnable.listener.sales.callingIntent.putExtra("CAJA", "");
        runnable.listener.sales.callingIntent.putExtra("CODIGO", 0);
        runnable.listener.sales.callingIntent.putExtra("LASTACTION", "C");
        // The ticket is dropped and the view closed before the result is set, so nothing is left
        // attached when the screen finishes.
        runnable.listener.sales.ticket = null;
        if (runnable.listener.sales.ticketView != null) {
            runnable.listener.sales.ticketView.CloseView();
            runnable.listener.sales.ticketView.Destroy();
        }
        runnable.listener.sales.ticketView = null;
        // The dialog is destroyed and its field cleared inside one lock on pSales.lockObject, the
        // same lock PaymentFinishedRunnable uses. Exceptions are swallowed so the permit release
        // and finish still run.
        try {
            synchronized (pSales.lockObject) {
                inoutBusy.destroy(runnable.listener.sales.busyDialog);
                runnable.listener.sales.busyDialog = null;
            }
        } catch (Exception ignored) {

        }
        runnable.listener.sales.paymentPermit.release();
        runnable.listener.sales.setResult(1, runnable.listener.sales.callingIntent);
        runnable.listener.sales.finish();
    }
}
