/*
 * Handles the reply to aCloud.doSynToCloud's request asking whether the selected company has data
 * in the cloud. If the company has data, it chains a second request for the selected store and
 * hands that reply to StoreDataCheckCallback. If not, it either offers to upload local data or
 * tells the user the cloud holds nothing. Every callback further down the chain reads its context
 * and activity through outer references, so these two fields feed the whole flow.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.cRestfulGetIsStoreDataInTheCloud;
import com.selvorix.cloud.commons.structs.setup.cHasData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;

public class SetupCheckCallback implements cRestfulBase.RequestCallback {

    public final Context context;
    public final Activity activity;

    public SetupCheckCallback(Context context, Activity callBack) {
        this.context = context;
        this.activity = callBack;
    }

    @Override
    public void onStep(String newStep) {

    }

    @Override
    public void onFinished(Object requestAttached, cRestfulBase.RequestResultStatus result, Object requestObject) {
        if (result == cRestfulBase.RequestResultStatus.Successful) {
            if (requestObject != null) {
                // The reply object is cast to cHasData. When the company has values, the selected
                // company and store are checked next.
                if (((cHasData) requestObject).hasValues) {
                    cRestfulGetIsStoreDataInTheCloud isDataStore = new cRestfulGetIsStoreDataInTheCloud(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore());
                    isDataStore.setRequestCallback(new StoreDataCheckCallback(this));
                    isDataStore.run();
                } else {
                    if (aCloud.isDataPresentForCloud(context)) {
                        cTicket.createInfoStore(); // ponemos un infostore
                        // The upload starts only after the user dismisses this alert:
                        // UploadMessageCallback then posts UploadRunnable to the main looper.
                        pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.StatingUploadDataToCloud),
                                pEnum.MessageKind.Alert,
                                new UploadMessageCallback(this));
                    } else
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(context,
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.NO_DATA_IN_CLOUD),
                                        pEnum.MessageKind.Alert
                                );
                            }
                        });
                }
            } else {
                // A successful reply with no object is treated like an empty company and shows the
                // same alert, posted to the main looper rather than shown directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.NO_DATA_IN_CLOUD),
                                pEnum.MessageKind.Alert
                        );
                    }
                });
            }
        } else {
            // no need to take action : fail is silent
        }
    }
}
