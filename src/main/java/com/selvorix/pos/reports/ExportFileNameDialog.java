/*
 * Asks for a file name and, on OK with text that pBasics.isNotNullAndEmpty accepts, exports the
 * owner's Z report as a PDF in the Downloads folder through aReportZ.runPrint, reusing the
 * article, tramos and Google print choices already recorded.
 */
package com.selvorix.pos.reports;

import android.content.Context;

import com.selvorix.base.common.StringConcat;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pInputDialog;

public class ExportFileNameDialog extends pInputDialog {
    public final PrintOptionsClickListener printOptionsListener;

    public ExportFileNameDialog(PrintOptionsClickListener listener, Context context, int titleId, int hintId) {
        super(context, titleId, hintId);
        this.printOptionsListener = listener;
    }

    @Override
    public boolean onOkClicked(String result) {
        if (pBasics.isNotNullAndEmpty(result)) {
            // Example: entering report gives the Downloads path followed by /report.pdf; .pdf is
            // always appended, so entering report.pdf gives report.pdf.pdf.
            String fullPath = StringConcat.concat(pExternalStorage.getDownloadsPath(), "/", result, ".pdf");
            aReportZ zReport = printOptionsListener.owner;
            aReportZ.runPrint(zReport, zReport.printArticles, zReport.printTramos, fullPath, false, printOptionsListener.googlePrint);
        }

        return false;
    }
}
