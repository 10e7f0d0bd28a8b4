/*
 * Turns the result of fiscalization into work on the main looper. Any status other than OK or
 * WARNING posts the failure runnable. OK and WARNING both post FiscalTransmissionRunnable, which
 * shows the warning toast only for WARNING. The owner activity, last action and close callback are
 * kept here for those runnables to read.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeFinishedListener implements cPrintParser.OnFiscalizeListener {
    public final pSales owner; // reference to the enclosing class
    public final String lastAction;
    public final com.selvorix.pos.pSales.ActionCallback callback;

    public FiscalizeFinishedListener(final pSales ownerActivity, final String lastActionParam,
                                     final com.selvorix.pos.pSales.ActionCallback callbackParam) {
        this.owner = ownerActivity;
        this.lastAction = lastActionParam;
        this.callback = callbackParam;
    }

    @Override
    public void onFinished(Transmission.Status status) {
        // Posting keeps the UI work that follows on the main thread, whatever thread delivered the
        // status.
        if ((status != Transmission.Status.OK) &&
                (status != Transmission.Status.WARNING)) {
            new Handler(Looper.getMainLooper()).post(new FiscalizeFinishedFailureRunnable(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new FiscalTransmissionRunnable(this, status));
        }
    }
}
