/*
 * Handles the result of the first cloud request in the sync flow and, on success, asks the user
 * which way to sync: download from the cloud or upload to it. A successful result is read as a
 * cHasData, and its hasValues flag decides whether the upload button is offered. Choosing download
 * starts a company-level data check handled by HasDataCallback, which keeps this object so later
 * steps can reach the activity. Choosing upload either runs cUploadAllData at once or first checks
 * the cloud, depending on a license property. Failures are reported on the main thread.
 */
package com.selvorix.pos.cloud;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.upload.cUploadAllData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.cRestfulGetIsDataInTheCloud;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.setup.cHasData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class CloudSyncCallback implements cRestfulBase.RequestCallback {
    /**
     * Owner of every dialog and message in the sync chain; later callbacks reach it through this
     * field.
     */
    public final pCloudMainActivity activity;

    public CloudSyncCallback(pCloudMainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onStep(String step) {}

    @Override
    public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
        // Only a Successful status reads the result as cHasData; any other status goes to the
        // error branch.
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            String upload = cCommon.getLanguageString(R.string.UPLOAD_TO_CLOUD);

            // The upload option is hidden when the cloud already holds data, unless forced by license
            if (result != null) {
                if (((cHasData)result).hasValues)
                    if (!fpConfigData.isLicensePropertyEnabled("DEV_FORCE_CLOUD_UPLOAD"))
                        upload = "*HIDE*";
            }

            // Upload is the third (neutral) button, download is OK, and any other answer matches
            // neither check below, so nothing happens.
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.SELECT_SYNC_DIRECTION),
                    activity,
                    cCommon.getLanguageString(R.string.DOWNLOAD_FROM_CLOUD),
                    cCommon.getLanguageString(R.string.Cancelar),
                    upload, (r, answer) -> {
                        if (answer == pQuestion.DialogResult.NEUTRAL) {
                            // With the license property set, upload starts without asking whether
                            // the cloud already holds data; otherwise the check result goes to
                            // SetupDataCheckCallback.
                            if (fpConfigData.isLicensePropertyEnabled("DEV_FORCE_CLOUD_UPLOAD")) {
                                new cUploadAllData(new SetupResultCallback(this)).run();
                            } else {
                                new cRestfulGetIsDataInTheCloud(cCloudCommon.getSelectedCompany())
                                        .setRequestCallback(new SetupDataCheckCallback(this))
                                        .run();
                            }
                        }

                        if (answer == pQuestion.DialogResult.OK) {
                            // Download first asks whether the selected company has cloud data;
                            // HasDataCallback then narrows the check to the selected store.
                            new cRestfulGetIsDataInTheCloud(cCloudCommon.getSelectedCompany())
                                    .setRequestCallback(new HasDataCallback(this))
                                    .run();
                        }
                    });
        } else {
            // A cRestError is shown as its error and code on one line, followed by its message on
            // the next.
            if (result instanceof cRestError) {
                // The message is posted to the main looper so it runs on the UI thread even if the
                // request finished elsewhere.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    pMessage.ShowMessage(activity,
                            cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            "Error: " + ((cRestError)result).error + " Code: " + ((cRestError)result).code + "\n" + ((cRestError)result).message,
                            pEnum.MessageKind.Error);
                });
            } else {
                // Any other failure payload, including null, gets the generic unknown-error text.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    pMessage.ShowMessage(activity,
                            cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cComponentsCommon.INSTANCE.getMasterLanguageString("CLOUD_UNKNOWN_ERROR"),
                            pEnum.MessageKind.Error);
                });
            }
        }
    }
}
