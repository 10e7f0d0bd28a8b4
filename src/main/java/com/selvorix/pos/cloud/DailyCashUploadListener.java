/*
 * Reports a daily-cash upload on a plain ProgressDialog. Each onSending posts a caption naming the
 * current user id. onFinished posts an information message on success and dismisses the dialog in
 * either case.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.os.Handler;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cDailyCash;

public class DailyCashUploadListener implements
        cDailyCash.ISendAllDailyCashToCloud {

    public final pCloudMainActivity activity;
    public final Handler handler;
    public final ProgressDialog dialog;

    public DailyCashUploadListener(pCloudMainActivity activity,
            Handler handler,
            ProgressDialog dialog)
    {
        this.activity = activity;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onFinished(boolean success) {
        // The OK message is shown only when the upload succeeded.
        if (success) {
            handler.post(this::showOkMessage);
        }
        // Runs on the calling thread rather than through the handler, and also runs on failure,
        // where no message appears.
        dialog.dismiss();
    }

    @Override
    public void onSending(String userId) {
        // The language string is used as a format pattern, and the user id is its only argument.
        handler.post(() -> dialog.setMessage(
                String.format(
                        cCommon.getLanguageString("SENDING_DAILYCASH_NUMBER_TO_FACTORYCLOUD"),
                        userId)));
    }

    private void showOkMessage() {
        pMessage.ShowMessage(activity,
                cComponentsCommon.INSTANCE
                    .getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE
                    .getMasterLanguageString("DAILYCASH_SENT_FACTORYCLOUD_OK")
        );
    }
}
