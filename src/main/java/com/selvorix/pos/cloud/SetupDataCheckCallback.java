/*
 * Handles the reply to a request that checks whether the cloud setup already holds data. If it
 * does, an alert tells the user. If it is empty, the setup upload starts on the main thread
 * through SetupUploadRunnable. Any status other than Successful does nothing, and step messages
 * are ignored.
 */
package com.selvorix.pos.cloud;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cHasData;

public class SetupDataCheckCallback implements cRestfulBase.RequestCallback {
    public final CloudSyncCallback owner;

    public SetupDataCheckCallback(CloudSyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onStep(String message) {
    }

    @Override
    public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            // The result is cast without a check, so a Successful status must carry a cHasData.
            cHasData response = (cHasData) result;

            if (response.hasValues) {
                pMessage.ShowMessage(
                        owner.activity,
                        cComponentsCommon.INSTANCE
                                .getMasterLanguageString("Informacion_al_usuario"),
                        cComponentsCommon.INSTANCE
                                .getMasterLanguageString("SETUP_ALREADY_HAS_DATA"),
                        pEnum.MessageKind.Alert);
            } else {
                // Posting to the main looper moves the upload onto the main thread, whatever
                // thread delivered this reply.
                new Handler(Looper.getMainLooper()).post(new SetupUploadRunnable(this));
            }
        }
    }
}
