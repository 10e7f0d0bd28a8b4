/*
 * Hands a finished current X-report to the main looper, wrapped in an XReportDataRunnable that
 * keeps this callback so the print flags of the listener can be read later.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cXReport;
import com.selvorix.pos.commons.structs.ZData;

public class CurrentXReportCallback implements cXReport.ICurrentXReport {
    public final com.selvorix.pos.XReportOnPrinterReadyListener listener;

    public CurrentXReportCallback(final com.selvorix.pos.XReportOnPrinterReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void completed(ZData data) {
        new Handler(Looper.getMainLooper()).post(new XReportDataRunnable(this, data));
    }
}
