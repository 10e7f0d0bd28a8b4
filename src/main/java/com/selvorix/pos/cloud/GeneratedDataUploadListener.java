/*
 * Runs the last stage of the chain started by ZReportsUploadListener and continued by
 * DailyCashReportsUploadListener. It reports daily-sales generation on the shared custom progress
 * dialog, bumping the counter on the activity reached through owner.owner. On finish it posts a
 * reports-sent message if successful and destroys the dialog.
 */
package com.selvorix.pos.cloud;

import android.os.Handler;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.process.GenerateDailySales;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.cCommon;

public class GeneratedDataUploadListener implements
        GenerateDailySales.IGenerateDailySales {

    public final DailyCashReportsUploadListener owner;
    public final Handler handler;

    public GeneratedDataUploadListener(
            DailyCashReportsUploadListener owner,
            Handler handler) {

        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onFinished(boolean success) {
        // Posted only on success.
        if (success) {
            handler.post(this::showOkMessage);
        }
        // Destroys the shared dialog on the calling thread in every case, ending the progress
        // shown across all stages.
        ProgressDialogCustomized.destroyProgressDialog();
    }

    @Override
    public void onSending(String date) {
        // Unlike the earlier stages, this update is not posted to the handler. It runs on
        // whichever thread generation calls onSending from.
        ProgressDialogCustomized.setProgress(++owner.owner.activity.sendCounter);
        // Six zeros are appended to the date before parsing, and the result is formatted
        // day-month-year for the user's culture.
        ProgressDialogCustomized.setSubCaption(
                String.format(
                        cCommon.getLanguageString(
                                "SENDING_DAILYSALE_DATE_TO_FACTORYCLOUD"),
                        pBasics.getStringFromDateDDMMYYYYCulture(
                                pBasics.getDateFromField(date + "000000")))
        );
    }

    private void showOkMessage() {
        // The activity is reached two owners up, through the daily-cash and Z-report listeners.
        pMessage.ShowMessage(
                owner.owner.activity,
                cComponentsCommon.INSTANCE
                        .getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE
                        .getMasterLanguageString("Informes_Enviados_FACTORYCLOUD_OK")
        );
    }
}
