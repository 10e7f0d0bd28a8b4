/*
 * Runs on the main thread after the fiscal device reports OK. It queries the configured device
 * printer's status and hands the answer to MovePrinterStatusCallback with the view's context.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.pos.commons.persistence.dDevices;

public class PrinterStatusRunnable implements Runnable {
    public final FiscalStatusListener fiscalStatusListener;

    public PrinterStatusRunnable(FiscalStatusListener fiscalStatusListener) {
        this.fiscalStatusListener = fiscalStatusListener;
    }

    @Override
    public void run() {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new MovePrinterStatusCallback(this), fiscalStatusListener.moveTicketCompletion.view.context);
    }
}
