/*
 * Handles the store-level check on the download path. A successful result is read as
 * cHasStoreData, and the store counts as ready only when employees, price levels, info store and
 * region are all present. A ready store gets a download confirmation, while a store that is not
 * ready gets an alert listing the missing parts; both are posted to the main thread. A failed
 * request shows a store-data error.
 */
package com.selvorix.pos.cloud;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cHasStoreData;
import com.selvorix.pos.cCommon;

public class StoreDataCheckCallback implements cRestfulBase.RequestCallback {
    public final HasDataCallback hasDataCallback;

    public StoreDataCheckCallback(HasDataCallback hasDataCallback) {
        this.hasDataCallback = hasDataCallback;
    }

    @Override
    public void onStep(String step) {

    }

    @Override
    public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object result) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            // A successful status with a null result shows nothing.
            if (result != null) {
                // All four flags must be true; if a single one is false, for example hasRegion,
                // the result goes to MissingStoreDataAlert.
                boolean checked = ((cHasStoreData)result).hasEmployees &&
                                  ((cHasStoreData)result).hasPriceLevels &&
                                  ((cHasStoreData)result).hasInfoStore &&
                                  ((cHasStoreData)result).hasRegion;

                if (checked) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new ConfirmDownloadTask(this));
                } else {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // The whole result is passed so the alert can check each flag and list every
                    // missing part.
                    mainHandler.post(new MissingStoreDataAlert(this, result));
                }
            }
        } else {
            // Any non-successful status shows the same error alert, whatever the result holds.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                pMessage.ShowMessage(hasDataCallback.cloudSyncCallback.activity,
                        cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(com.selvorix.pos.R.string.NO_STORE_DATA_IN_CLOUD_ERROR),
                        pEnum.MessageKind.Alert);
            });
        }
    }
}
