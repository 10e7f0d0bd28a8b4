/*
 * Sends one cDailySale object to the reporting server. setParams serializes it with the shared
 * GsonFactory settings, so the body follows the same field rules as other uploads built that way.
 * afterRun reports success with no payload, sends invalid replies to generateErrorPassThrough, and
 * reports exceptions or a missing response as Error.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.structs.special.cDailySale;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendDailySale extends cRestfulBase {
    public String companyId;
    public cDailySale dailySale;

    public cRestfulSendDailySale(String companyId, cDailySale sale) {
        this.companyId = companyId;
        this.dailySale = sale;
        mSERVER = cCloudServices.getCloudReportingServer();
        // No request kind is set here, so the method comes from the cRestfulBase default.
        mSERVICE = "/dailySale/send";
        this.setReturnInMainThread(false);
        CONNECT_TIMEOUT = 30000;
        READ_TIMEOUT = 30000;
    }

    @Override
    public JSONObject setParams() {
        Gson gson = GsonFactory.createGson();
        try {
            // The sale is serialized when the request runs, not at construction, so changes made
            // to dailySale before sending are included. A result that is not a JSON object makes
            // the body null.
            return new JSONObject(gson.toJson(dailySale));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void beforeRun() {
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse mResponse) {
        if (mResponse != null) {
            try {
                if (mResponse.isValid()) {
                    // Success carries no payload; the reply body is not parsed.
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                } else {
                    // An invalid reply goes to generateErrorPassThrough instead of a direct
                    // callback.
                    generateErrorPassThrough(mResponse);
                }
            } catch (Exception e) {
                // The exception itself becomes the Error payload, while a missing response gives a
                // localized message.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE") );
        }
    }
}
