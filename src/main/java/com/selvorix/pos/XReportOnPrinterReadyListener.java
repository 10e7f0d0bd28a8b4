/*
 * Once the printer reports Ok, asks cXReport.GetCurrentXReport for the current X report, passing
 * true and a CurrentXReportCallback that holds this listener; any other status does nothing. The
 * two flags are only stored here and are not read in this class.
 */
package com.selvorix.pos;

import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.pos.commons.persistence.cXReport;

public class XReportOnPrinterReadyListener implements fpDevicePrinterStatus.PrinterStatusListener {
    public final boolean firstFlag;
    public final boolean secondFlag;

    public XReportOnPrinterReadyListener(boolean firstFlag, boolean secondFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public void onResult(fpDevicePrinterStatus.Status Status) {
        if (Status != fpDevicePrinterStatus.Status.Ok)
            return;
        try {
            cXReport.GetCurrentXReport(true, new CurrentXReportCallback(this));
        } catch (Exception e) {
        }
    }
}
