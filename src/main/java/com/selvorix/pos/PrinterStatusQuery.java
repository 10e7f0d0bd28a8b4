/*
 * When run, queries the configured printer's status for a FiscalStatusCallback and passes the
 * result to a JoinPrinterCheck built around this query. The next step can then reach the fetched
 * ticket through statusCallback.
 */
package com.selvorix.pos;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.pos.commons.persistence.dDevices;

public class PrinterStatusQuery implements Runnable {

    public final FiscalStatusCallback statusCallback;

    public PrinterStatusQuery(FiscalStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void run() {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(
                dDevices.loadDevicePrinter(),
                new JoinPrinterCheck(this),
                pPark.contextOf(statusCallback.fetchedCallback.moveCallback.park)
        );
    }
}
