/*
 * Runs the first stage of the chained cloud upload. While Z reports close, it advances the shared
 * custom progress dialog with each report code. When all have closed, it starts sending every
 * daily-cash report with a DailyCashReportsUploadListener, which later starts daily-sales
 * generation. The counter lives on the activity, so every stage adds to one count.
 */
package com.selvorix.pos.cloud;

import android.os.Handler;

import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cDailyCash;
import com.selvorix.pos.commons.persistence.cZReport;

import java.util.ArrayList;

public class ZReportsUploadListener implements cZReport.OnCloseAllReports {

    public final pCloudMainActivity activity;
    public final Handler handler;

    public ZReportsUploadListener(pCloudMainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onClosing(String reportCode) {
        handler.post(() -> showClosingProgress(reportCode));
    }

    @Override
    public void onPendingTickets() {
    }

    @Override
    public void onCompleted(ArrayList<String> zReports,
                            ArrayList<Integer> zReportsTicketListIds) {
        // The report lists passed in are not used; only the fact of completion starts the next
        // stage.
        handler.post(() -> sendAllDailyCashReports(handler));
    }

    private void showClosingProgress(String reportCode) {
        // The counter is pre-incremented, so the count shown includes this report.
        ProgressDialogCustomized.setProgress(++activity.sendCounter);
        ProgressDialogCustomized.setSubCaption(String.format(
                cCommon.getLanguageString("SENDING_Z_NUMBER_TO_FACTORYCLOUD"),
                reportCode));
    }

    private void sendAllDailyCashReports(Handler handler) {
        cDailyCash.sendAllDailyCashReportsToCloud(
                new DailyCashReportsUploadListener(this, handler));
    }
}
