/*
 * Handles the reply to the store data check chained by SetupCheckCallback. When region, info
 * store, employees and price levels all exist in the cloud, it posts a download confirmation. When
 * some are missing, it uploads local data if there is any, or else posts an alert naming the
 * missing parts. A failed request posts an error alert, and a successful reply with a null object
 * shows nothing. UI work from the first two branches goes through the main looper.
 */
package com.selvorix.pos.assist;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.generators.setup.upload.cUploadAllData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cHasStoreData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;

public class StoreDataCheckCallback implements cRestfulBase.RequestCallback {
    public final SetupCheckCallback outer;

    public StoreDataCheckCallback(SetupCheckCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onStep(String newStep) {

    }

    @Override
    public void onFinished(Object requestAttached, cRestfulBase.RequestResultStatus result, Object requestObject) {
        if (result == cRestfulBase.RequestResultStatus.Successful) {
            if (requestObject != null) {
                cHasStoreData hasStoreData = (cHasStoreData)requestObject;
                // All four flags must be true. For example, hasPriceLevels false on its own sends
                // the flow to the upload or missing-data branch.
                if ((hasStoreData.hasEmployees) && (hasStoreData.hasPriceLevels) && (hasStoreData.hasInfoStore) && (hasStoreData.hasRegion))
                    new Handler(Looper.getMainLooper()).post(new ConfirmDownloadRunnable(StoreDataCheckCallback.this));
                else {
                    if (aCloud.isDataPresentForCloud(outer.context)) {
                        cTicket.createInfoStore(); // ponemos un infostore
                        // Unlike SetupCheckCallback, the upload starts right after this alert is
                        // shown, without waiting for dismissal, and its result goes to
                        // UploadCallback.
                        pMessage.ShowMessage(outer.context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.StatingUploadDataToCloud),
                                pEnum.MessageKind.Alert
                        );
                        cUploadAllData upload = new cUploadAllData(new UploadCallback(StoreDataCheckCallback.this));
                        upload.run();
                    } else
                        new Handler(Looper.getMainLooper()).post(new NoStoreDataRunnable(StoreDataCheckCallback.this, requestObject));
                }
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new NoStoreDataErrorRunnable(StoreDataCheckCallback.this));
        }
    }

}
