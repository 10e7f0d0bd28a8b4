/*
 * When the ticket view reports the save as complete, this posts CloseTicketAfterSaveRunnable to
 * the main thread. That runnable gets this listener, and through it the sales screen, the last
 * action and the action callback.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.components.sales.cTicketView;

public class SalesSaveTicketCompleteListener implements cTicketView.ISaveTicketListener {
    public final pSales sales;
    public final String lastAction;
    public final com.selvorix.pos.pSales.ActionCallback callback;

    public SalesSaveTicketCompleteListener(pSales sales, String lastAction, com.selvorix.pos.pSales.ActionCallback callback) {
        this.sales = sales;
        this.lastAction = lastAction;
        this.callback = callback;
    }

    @Override
    public void OnComplete() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new CloseTicketAfterSaveRunnable(this));
    }
}
