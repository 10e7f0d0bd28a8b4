/*
 * Receives Z data generated for an array of report ids and hands it, along with the original
 * double[] printData, to the report screen's PrintZPostThread.
 */
package com.selvorix.pos.reports;

import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.structs.ZData;

public class ZArrayPrintCallback implements cZReport.ZGeneratedCallback {
    public final PrinterStatusZPrintListener listener;
    public ZArrayPrintCallback(final PrinterStatusZPrintListener aPrinterStatusZPrintListener) {
        listener = aPrinterStatusZPrintListener;
    }

    @Override
    public void onGenerated(ZData zData) {
        listener.report.PrintZPostThread(zData, listener.printData);
    }
}
