/*
 * When run, asks the configured printer device for its status and hands the answer to a
 * PrinterStatusHandler, which continues the move only on Ok. The display context is read from the
 * FiscalStatusListener's move callback.
 */
package com.selvorix.pos;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.pos.commons.persistence.dDevices;

public class PrinterCheckTask implements Runnable {

    public final FiscalStatusListener fiscalListener;

    public PrinterCheckTask(FiscalStatusListener fiscalListener) {
        this.fiscalListener = fiscalListener;
    }

    @Override
    public void run() {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(
                dDevices.loadDevicePrinter(),
                new PrinterStatusHandler(this),
                pPark.contextOf(fiscalListener.moveCallback.park)
        );
    }
}
