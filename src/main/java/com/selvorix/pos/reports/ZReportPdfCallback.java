/*
 * Preview callback for PDF output. It carries the target fileName, where null means a timestamped
 * file in downloads, along with the googlePrint and sendEmail flags. On finish it posts
 * GenerateReportPdfTask to the main thread with the preview.
 */
package com.selvorix.pos.reports;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.viewlib.TemplateManager;

public class ZReportPdfCallback implements aReportZ.PreviewCallback {
    public final String fileName;
    public final boolean googlePrint;
    public final boolean sendEmail;
    public final aReportZClosed report;

    public ZReportPdfCallback(
            final aReportZClosed aReportZClosed, final String fileName, final boolean googlePrint, final boolean sendEmail) {
        this.report = aReportZClosed;
        this.fileName = fileName;
        this.googlePrint = googlePrint;
        this.sendEmail = sendEmail;
    }

    @Override
    public void onFinish(final TemplateManager.TemplatePreview preview) {
        // Fails when this thread already has a looper
        try {
            // Any exception from prepare is swallowed, so the post below always happens.
            Looper.prepare();
        } catch (Exception ignored) {
        }
        new Handler(Looper.getMainLooper()).post(new GenerateReportPdfTask(this, preview));
    }
}
