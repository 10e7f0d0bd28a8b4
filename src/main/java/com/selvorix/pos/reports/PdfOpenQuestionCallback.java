/*
 * Handles the answer to the open-the-PDF question. On OK it posts PdfViewerLauncher to the main
 * thread, which reads filePath from here and reaches the report screen through task.
 */
package com.selvorix.pos.reports;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class PdfOpenQuestionCallback implements pQuestion.OnDialogResult {
    public final GenerateReportPdfTask task;
    public final String filePath;
    public PdfOpenQuestionCallback(final GenerateReportPdfTask aGenerateReportPdfTask, final String filePath) {
        task = aGenerateReportPdfTask;
        this.filePath = filePath;
    }
    @Override
    public void onResult(final Object o, final pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(new PdfViewerLauncher(this));
        }
    }
}
