/*
 * Takes the result of a fiscal send and moves the follow-up work onto the main thread with a
 * Handler bound to the main Looper. OK and WARNING both go on to ParkReceiptRunnable, which
 * receives the status so it can tell them apart. Any other status goes to
 * FiscalSendFailureRunnable.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeListener implements cPrintParser.OnFiscalizeListener {
    public final pKioskSales sales;
    public final String action;

    public FiscalizeListener(final pKioskSales sales, final String action) {
        this.sales = sales;
        this.action = action;
    }

    @Override
    public void onFinished(Transmission.Status status) {
        if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
            (new Handler(Looper.getMainLooper())).post(new FiscalSendFailureRunnable(this));
        } else {
            (new Handler(Looper.getMainLooper())).post(new ParkReceiptRunnable(this, status));
        }
    }
}
