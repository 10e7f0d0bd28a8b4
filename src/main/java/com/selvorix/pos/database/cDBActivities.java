/*
 * Downloads the selected store's activities from the cloud and saves them as JSON in config
 * CLNT/COMPANY_ACTIVITIES. Sync calls finished() at once and does nothing else when sending
 * tickets to the cloud is off, when the connection kind is windows or android, or when the current
 * region is not "37". Otherwise the callback fires from the request callback after the request
 * ends.
 */
package com.selvorix.pos.database;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetStoreActivities;
import com.selvorix.cloud.commons.structs.cStoreActivities;
import com.selvorix.pos.commons.persistence.cCore;
import com.google.gson.Gson;

public class cDBActivities {

    public interface iSyncCallback {
        void finished();
    }

    /**
     * callback may be null; each of the four exit paths checks it before calling finished().
     */
    public static void Sync(final iSyncCallback callback) {
        psCommon c = psCommon.INSTANCE;

        if (!(c.isSendTicketToCloudEnabled())) {
            if (callback != null) callback.finished();
            return;
        }

        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                if (callback != null) callback.finished();
                return;
        }

        switch (c.getCurrentRegion()) {
            case "37":
                break;
            default:
                if (callback != null) callback.finished();
                return;
        }

        cRestfulGetStoreActivities cRestfulCloudActivities = new cRestfulGetStoreActivities(cCloudCommon.getSelectedStore());

        cRestfulCloudActivities.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String stepName) {}

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus resultStatus, Object data) {
                // Only a Successful result overwrites the stored config; on any other status the
                // previous value stays, yet finished() is still called below.
                switch (resultStatus) {
                    case Successful:
                        cStoreActivities pStoreActivities = (cStoreActivities) data;
                        Gson gson = GsonFactory.createGson();
                        String activity = gson.toJson(pStoreActivities, cStoreActivities.class);
                        fpConfigData.setConfig("CLNT","COMPANY_ACTIVITIES",activity);
                        break;
                }

                if (callback != null) callback.finished();
            }
        });

        cRestfulCloudActivities.run();
    }
}
