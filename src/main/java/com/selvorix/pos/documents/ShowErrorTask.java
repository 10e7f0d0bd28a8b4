/*
 * Runs on the main looper when a report load fails. It dismisses and clears the report's busy
 * dialog while holding the shared busy lock, then unfreezes the grid. Finally it shows the caught
 * exception's message and stack trace as an error in the report's context.
 */
package com.selvorix.pos.documents;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.cCommon;

public class ShowErrorTask implements Runnable {

    private final aReportStockMovementsDetail report;
    private final Exception error;

    public ShowErrorTask(final aReportStockMovementsDetail instance, final Exception e) {
        report = instance;
        error = e;
    }

    @Override
    public void run() {
        synchronized (aReportStockMovementsDetail.getBusyLock()) {
            inoutBusy.destroy(report.busyDialog);
            report.busyDialog = null;
        }
        aReportStockMovementsDetail.setGridFrozen(report,false);
        cCommon.ShowAbstractMessage(aReportStockMovementsDetail.contextOf(report), pEnum.MessageKind.Error, error.getMessage(), error.getStackTrace());
    }
}
