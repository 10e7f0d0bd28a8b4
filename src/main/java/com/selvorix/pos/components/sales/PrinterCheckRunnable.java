/*
 * Runs on the main thread after a successful fiscalization. It requests the status of the printer
 * loaded from dDevices, using the move's view context. The answer arrives in a
 * PrinterStatusCallback that keeps a link back to this runnable.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.pos.commons.persistence.dDevices;

public class PrinterCheckRunnable implements Runnable {
    public final FiscalizeStatusListener fiscalizeListener;

    public PrinterCheckRunnable(FiscalizeStatusListener fiscalizeListener) {
        this.fiscalizeListener = fiscalizeListener;
    }

    @Override
    public void run() {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new PrinterStatusCallback(PrinterCheckRunnable.this), fiscalizeListener.moveTicketLine.ticketView.context);
    }
}
