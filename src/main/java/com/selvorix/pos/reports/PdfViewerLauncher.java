/*
 * Opens a generated Z report PDF in an external viewer. The file is shared through the app's
 * FileProvider as a content URI, with read permission granted. The intent is started from the
 * report screen, and if starting it fails, an information message is shown instead.
 */
package com.selvorix.pos.reports;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;

import java.io.File;

public class PdfViewerLauncher implements Runnable  {
    public final PdfOpenQuestionCallback callback;
    public PdfViewerLauncher(final PdfOpenQuestionCallback aPdfOpenQuestionCallback) {
        callback = aPdfOpenQuestionCallback;
    }

    @Override
    public void run() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        File pdf = new File(callback.filePath);
        // The authority must match a FileProvider declared for the app, and the file must lie
        // under one of its configured paths; otherwise getUriForFile throws, and that throw
        // happens outside the try below.
        Uri uri = FileProvider.getUriForFile(psCommon.INSTANCE.getContext(), "com.selvorix.pos.fileProvider", pdf);
        i.setDataAndType(uri, "application/pdf");
        // Without this grant, the receiving viewer could not read the content URI.
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            aReportZClosed.getActivityForm(callback.task.zCallback.report).startActivity(i);
        } catch (Exception e) {
            AppCompatActivity activity = aReportZClosed.getActivityForm(callback.task.zCallback.report);
            cComponentsCommon c = cComponentsCommon.INSTANCE;
            pMessage.ShowMessage(
                    activity,
                    c.getMasterLanguageString("Informacion_al_usuario"),
                    c.getMasterLanguageString("No_visor_pdf"));
        }
    }
}
