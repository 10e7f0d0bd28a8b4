/*
 * Input dialog that asks for a PDF file name. On OK it builds a full path in the downloads folder
 * and reruns the owner's Z preview with that path, keeping the owner's export and email flags as
 * they are.
 */
package com.selvorix.pos.reports;

import android.content.Context;

import com.selvorix.base.common.StringConcat;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pInputDialog;

public class PdfFileNameInputDialog extends pInputDialog {
    public final ReportZClosedClickListener listener;
    public PdfFileNameInputDialog(final ReportZClosedClickListener aReportZClosedClickListener, Context context, int theme, int aCallback) {
        super(context, theme, aCallback);
        listener = aReportZClosedClickListener;
    }

    @Override
    public boolean onOkClicked(String path) {
        if (pBasics.isNotNullAndEmpty(path)) {
			// For example, the input "z1" becomes the downloads path followed by "/z1.pdf".
			path = StringConcat.concat(pExternalStorage.getDownloadsPath(), "/", path, ".pdf");
            listener.owner.showZPreview(listener.owner.exportInProgress, listener.owner.emailInProgress, path, false, listener.extra, listener.payload);
        }
        // Returns false in every case, including after a preview has been started.
        return false;
    }
}
