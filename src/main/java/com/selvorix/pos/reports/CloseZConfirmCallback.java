/*
 * Handles the answer to the close-Z confirmation question. Only an OK answer starts the close, by
 * posting CloseZProgressStarter to the main thread. The report screen and the allReports flag are
 * kept here, and later steps in the chain read them.
 */
package com.selvorix.pos.reports;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class CloseZConfirmCallback implements pQuestion.OnDialogResult {
    public final boolean allReports;
    public final aReportZClosed report;
    public CloseZConfirmCallback(
            final aReportZClosed aReportZClosed, final boolean allReports) {
        this.report = aReportZClosed;
        this.allReports = allReports;
    }

    @Override
    public void onResult(final Object cad, final pQuestion.DialogResult resultado) {
        if (resultado == pQuestion.DialogResult.OK) new Handler(Looper.getMainLooper()).post(new CloseZProgressStarter(this));
    }

}
