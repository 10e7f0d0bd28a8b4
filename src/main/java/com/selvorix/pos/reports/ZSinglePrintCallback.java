/*
 * Receives Z data generated for one report id and hands it, along with the original Double
 * printData, to the report screen's PrintZPostThread.
 */
package com.selvorix.pos.reports;

import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.structs.ZData;

public class ZSinglePrintCallback implements cZReport.ZGeneratedCallback {
    public final PrinterStatusZPrintListener listener;
    public ZSinglePrintCallback(final PrinterStatusZPrintListener aPrinterStatusZPrintListener) {
        listener = aPrinterStatusZPrintListener;
    }

    @Override
    public void onGenerated(ZData zData) {
        listener.report.PrintZPostThread(zData, listener.printData);
    }
}
