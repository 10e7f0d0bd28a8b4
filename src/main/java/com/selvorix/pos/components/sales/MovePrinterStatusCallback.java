/*
 * Listens for a printer status and posts an EmptyRunnable built from this callback to the main
 * thread only when the status is Ok; any other status is ignored.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;

public class MovePrinterStatusCallback implements fpDevicePrinterStatus.PrinterStatusListener {
    public final PrinterStatusRunnable printerStatusRunnable;

    public MovePrinterStatusCallback(PrinterStatusRunnable printerStatusRunnable) {
        this.printerStatusRunnable = printerStatusRunnable;
    }

    @Override
    public void onResult(fpDevicePrinterStatus.Status status) {
        if (status == fpDevicePrinterStatus.Status.Ok) {
            new Handler(Looper.getMainLooper()).post(new EmptyRunnable(this));
        }
    }
}
