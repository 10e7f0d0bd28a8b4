/*
 * Handles the company-level answer to whether the cloud holds data, for the download path. When
 * data exists, it starts a second request for the selected company and store, and
 * StoreDataCheckCallback handles that answer. Otherwise it alerts the user that there is nothing
 * to download. It keeps the CloudSyncCallback so it and the callbacks after it can reach the
 * activity.
 */
package com.selvorix.pos.cloud;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.cRestfulGetIsStoreDataInTheCloud;
import com.selvorix.cloud.commons.structs.setup.cHasData;
import com.selvorix.pos.cCommon;

public class HasDataCallback implements cRestfulBase.RequestCallback {
    public final CloudSyncCallback cloudSyncCallback;

    public HasDataCallback(CloudSyncCallback cloudSyncCallback) {
        this.cloudSyncCallback = cloudSyncCallback;
    }

    @Override
    public void onStep(String step) {}

    @Override
    public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
        // Only a Successful status is acted on; other statuses show no message here.
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            // A null result is treated like an empty cloud and shows the same no-data alert as
            // hasValues being false.
            if (result != null) {
                boolean hasData = ((cHasData)result).hasValues;
                if (hasData) {
                    // Passing this lets StoreDataCheckCallback reach the activity through
                    // hasDataCallback.cloudSyncCallback.
                    new cRestfulGetIsStoreDataInTheCloud(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore())
                            .setRequestCallback(new StoreDataCheckCallback(this))
                            .run();
                } else {
                    // The alert is posted to the main looper so it runs on the UI thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        pMessage.ShowMessage(cloudSyncCallback.activity,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.NO_DATA_IN_CLOUD),
                                pEnum.MessageKind.Alert);
                    });
                }
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    pMessage.ShowMessage(cloudSyncCallback.activity,
                            cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(com.selvorix.pos.R.string.NO_DATA_IN_CLOUD),
                            pEnum.MessageKind.Alert);
                });
            }
        }
    }
}
