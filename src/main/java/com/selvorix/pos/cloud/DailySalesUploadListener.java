/*
 * Shows the progress and outcome of daily-sales generation on a ProgressDialog. Each onSending
 * posts a caption with the sale date, and onFinished posts a confirmation on success and dismisses
 * the dialog either way.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.os.Handler;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.process.GenerateDailySales;
import com.selvorix.pos.cCommon;

public class DailySalesUploadListener implements GenerateDailySales.IGenerateDailySales {
    public final pCloudMainActivity activity;
    public final Handler handler;
    public final ProgressDialog dialog;

    public DailySalesUploadListener(pCloudMainActivity activity,
                                    Handler handler,
                                    ProgressDialog dialog) {
        this.activity = activity;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onFinished(boolean success) {
        // The success message is shown only when the upload succeeded.
        if (success) {
            handler.post(this::showOkMessage);
        }
        // Called directly rather than posted, so the dialog closes even when success is false.
        dialog.dismiss();
    }

    @Override
    public void onSending(String date) {
        // Six zeros are appended to the date string before pBasics parses it as a field. The
        // result is then formatted day-month-year for the user's culture and placed into the
        // language pattern.
        handler.post(() ->
                dialog.setMessage(
                        String.format(
                                cCommon.getLanguageString("SENDING_DAILYSALE_DATE_TO_FACTORYCLOUD"),
                                pBasics.getStringFromDateDDMMYYYYCulture(
                                        pBasics.getDateFromField(date + "000000")
                                )
                        )
                )
        );
    }

    /**
     * Runs on the handler's thread, after the dialog has been dismissed.
     */
    private void showOkMessage() {
        pMessage.ShowMessage(
                activity,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DAILYSALES_SENT_FACTORYCLOUD_OK")
        );
    }
}
