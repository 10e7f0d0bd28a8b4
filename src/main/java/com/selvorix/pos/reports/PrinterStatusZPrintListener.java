/*
 * Runs after a printer status check. When the printer reports Ok, it reads the date range from the
 * report screen's main view and shifts it by the screen's hour offset unless all dates are chosen.
 * It then regenerates the closed Z data for printing. The type of printData selects the path: a
 * Double goes to ZSinglePrintCallback, and otherwise a double[] goes to ZArrayPrintCallback.
 */
package com.selvorix.pos.reports;

import com.selvorix.base.common.pDateRange;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.pos.commons.persistence.cZReport;

public class PrinterStatusZPrintListener implements fpDevicePrinterStatus.PrinterStatusListener {
    public final Object printData;
    public final boolean optionB;
    public final boolean optionC;
    public final aReportZClosed report;

    public PrinterStatusZPrintListener(
            final aReportZClosed aReportZClosed, final Object printData, final boolean optionB, final boolean optionC) {
        this.report = aReportZClosed;
        this.printData = printData;
        this.optionB = optionB;
        this.optionC = optionC;
    }

    @Override
    public void onResult(fpDevicePrinterStatus.Status status) {
        // Any status other than Ok does nothing.
        if (status == fpDevicePrinterStatus.Status.Ok) {
            try {
                final pDateRange range = (pDateRange)report.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                if (!range.AllDates) {
                    // The offset is applied to the range's FromDate and ToDate before generation
                    // and is skipped when AllDates is set.
                    report.applyHourOffset(range.FromDate, range.ToDate);
                }
                // printData must be a Double or a double[]; any other type fails the cast, and the
                // empty catch below swallows that failure, as it does errors from reading the
                // editor value.
                if (printData instanceof Double) cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, optionB, optionC, range, ((Double) printData).doubleValue(), true, new ZSinglePrintCallback(this));
                else cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, optionB, optionC, range, ((double[])printData), true, new ZArrayPrintCallback(this));
            } catch (Exception e) { }
        }
    }

}
