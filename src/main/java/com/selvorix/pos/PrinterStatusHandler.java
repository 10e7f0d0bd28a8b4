/*
 * Receives the printer status for a PrinterCheckTask. Only when the status is Ok does it post a
 * TariffSaveTask to the main looper to move and save the ticket; any other status ends the flow
 * here with nothing shown.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;

public class PrinterStatusHandler implements fpDevicePrinterStatus.PrinterStatusListener {

    public final PrinterCheckTask checkTask;

    public PrinterStatusHandler(PrinterCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public void onResult(fpDevicePrinterStatus.Status status) {
        if (status == fpDevicePrinterStatus.Status.Ok) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new TariffSaveTask(this));
        }
    }
}
