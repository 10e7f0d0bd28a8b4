/*
 * Prepares X-report data for printing on the main looper. A null report stops everything.
 * Otherwise the listener's two flags are copied into the report as "Yes" or "No" print options,
 * and XReportPrintRunnable is posted to print it.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pDateRange;
import com.selvorix.pos.commons.structs.ZData;

public class XReportDataRunnable implements Runnable {
    public final CurrentXReportCallback callback;
    public final ZData data;

    public XReportDataRunnable(final CurrentXReportCallback callback,
                               final ZData data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        pDateRange pDR = new pDateRange();
        pDR.AllDates = true;

        if (this.data == null)
            return;

        // firstFlag controls the article lines and secondFlag controls the bracket section. For
        // example, true and false give "Yes" and "No".
        if (callback.listener.firstFlag)
            this.data.imprimir_lineas_articulos = "Yes";
        else
            this.data.imprimir_lineas_articulos = "No";
        if (callback.listener.secondFlag)
            this.data.imprimir_tramos = "Yes";
        else
            this.data.imprimir_tramos = "No";

        try {
            // prepare throws when the thread already has a looper, as the main thread this is
            // posted to does, and that exception is discarded.
            Looper.prepare();
        } catch (Exception ignored) {}

        new Handler(Looper.getMainLooper()).post(new XReportPrintRunnable(this));
    }
}
