/*
 * Mirrors the daily-sales listener for a plain ProgressDialog. onSending posts a caption with the
 * formatted sale date, and onFinished posts an OK message on success. The dialog is dismissed
 * whatever the outcome.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.os.Handler;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.process.GenerateDailySales;
import com.selvorix.pos.cCommon;

public class DailySalesUploadNotifier implements
        GenerateDailySales.IGenerateDailySales {

    public final pCloudMainActivity activity;
    public final Handler handler;
    public final ProgressDialog dialog;

    public DailySalesUploadNotifier(
            pCloudMainActivity activity,
            Handler handler,
            ProgressDialog dialog) {

        this.activity = activity;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onFinished(boolean success) {
        // The OK message is posted only when the upload succeeded.
        if (success) {
            handler.post(this::showOkMessage);
        }
        // Dismissal is not posted, so it happens on the thread that reports completion, whether or
        // not the upload succeeded.
        dialog.dismiss();
    }

    @Override
    public void onSending(String date) {
        // Appends six zeros to the date before pBasics parses it, then formats the parsed value
        // day-month-year in the user's culture and inserts it into the language pattern.
        handler.post(() ->
                dialog.setMessage(
                        String.format(
                                cCommon.getLanguageString(
                                        "SENDING_DAILYSALE_DATE_TO_FACTORYCLOUD"),
                                pBasics.getStringFromDateDDMMYYYYCulture(
                                        pBasics.getDateFromField(date + "000000"))))
        );
    }

    /**
     * Shown with the activity as context, using master-language strings.
     */
    private void showOkMessage() {
        pMessage.ShowMessage(
                activity,
                cComponentsCommon.INSTANCE
                        .getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE
                        .getMasterLanguageString("DAILYSALES_SENT_FACTORYCLOUD_OK")
        );
    }
}
