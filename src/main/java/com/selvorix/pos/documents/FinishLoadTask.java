/*
 * Runs on the main looper after a report load succeeds: it unfreezes the report grid, points the
 * temporary-table source at TMP_MSTOCKS sorted by FECHA and refreshes it, then dismisses the
 * shared busy dialog under the busy lock.
 */
package com.selvorix.pos.documents;

import com.selvorix.base.components.forms.inoutBusy;

public class FinishLoadTask implements Runnable {
    private final aReportStockMovementsDetail report;

    public FinishLoadTask(final aReportStockMovementsDetail instance) {
        report = instance;
    }

    @Override
    public void run() {
        aReportStockMovementsDetail.setGridFrozen(report, false);

        report.stockDataSource.setQuery("SELECT * FROM TMP_MSTOCKS order by FECHA ASC");
        report.stockDataSource.refreshCursor();
        synchronized (aReportStockMovementsDetail.getBusyLock()) {
            inoutBusy.destroy(report.busyDialog);
            report.busyDialog = null;
        }
    }
}
