/*
 * Main-thread task that turns a rendered Z report preview into a PDF. Based on the callback's
 * flags, it then sends the file to Google Print, attaches it to an email, or asks the user whether
 * to open it. The path defaults to a timestamped name in the downloads folder unless the callback
 * carries a fileName. Opening the file is handled by PdfOpenQuestionCallback and then
 * PdfViewerLauncher.
 */
package com.selvorix.pos.reports;

import android.text.format.DateFormat;

import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;

import java.io.File;
import java.util.Date;

public class GenerateReportPdfTask implements Runnable {
    public final ZReportPdfCallback zCallback;
    public final TemplateManager.TemplatePreview preview;
    public GenerateReportPdfTask(final ZReportPdfCallback aZReportPdfCallback, final TemplateManager.TemplatePreview templatePreview) {
        zCallback = aZReportPdfCallback;
        preview = templatePreview;
    }

    @Override
    public void run() {
        // A null preview does nothing.
        if (preview != null) {
            // Return value is not used
            ((cGenericActivity) aReportZClosed.getActivityForm(zCallback.report)).getCacheDir();
            try {

                // In Android DateFormat "hh" is the 12-hour field, so a time of 14:05:09 is
                // written as 020509.
                final String date = (String) DateFormat.format("yyyyMMddhhmmss", new Date());
                String fileName = psCommon.currentPragma.filePrefix + date + ".pdf";
                String baseFileName = pExternalStorage.getDownloadsPath() + "/" + fileName;
                // A caller-supplied fileName replaces the whole default path, and that same path
                // is what the open question later shows.
                if (zCallback.fileName != null) baseFileName = zCallback.fileName;

                File zFile = aReportZClosed.GeneratePdfFile("", baseFileName, preview);

                // googlePrint takes precedence over sendEmail; when neither is set, the user is
                // asked whether to open the file.
                if (zCallback.googlePrint) {
                    ((cGenericActivity)aReportZClosed.getActivityForm(zCallback.report)).LaunchGooglePrint(zFile, cCommon.getLanguageString(R.string.Informe_Z));
                } else {
                    if (zCallback.sendEmail) {
                        ((cGenericActivity)aReportZClosed.getActivityForm(zCallback.report)).SendEmailFileAttach("",
                                                            cCommon.getLanguageString(R.string.InformeEmailSubject),
                                                            cCommon.getLanguageString(R.string.InformeEmailBody),
                                                            zFile);
                    } else {
                        cComponentsCommon f = cComponentsCommon.INSTANCE;
                        String informacion = f.getMasterLanguageString("Informacion_al_usuario");
                        String aQuestion = f.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + baseFileName;
                        // The callback receives baseFileName, the same path the PDF was generated
                        // at.
                        pQuestion.RunNoModal(informacion, aQuestion, aReportZClosed.getActivityForm(zCallback.report), new PdfOpenQuestionCallback(this, baseFileName));
                    }
                }
            } catch (Exception e) {
                // Any failure in generating or dispatching the file is only printed; the user sees
                // no message.
                e.printStackTrace();
            }
        }
    }
}
