/*
 * Receives the printer status requested by PrinterCheckRunnable. Only Status.Ok has any effect: it
 * posts a PrinterReadyNoopRunnable to the main looper. Every other status is ignored, and this
 * path never completes the move callback.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;

public class PrinterStatusCallback implements fpDevicePrinterStatus.PrinterStatusListener {
    public final PrinterCheckRunnable printerCheck;

    public PrinterStatusCallback(PrinterCheckRunnable printerCheck) {
        this.printerCheck = printerCheck;
    }

    @Override
    public void onResult(fpDevicePrinterStatus.Status status) {
        if (status == fpDevicePrinterStatus.Status.Ok)
            new Handler(Looper.getMainLooper()).post(new PrinterReadyNoopRunnable(PrinterStatusCallback.this));
    }
}
