/*
 * Sends a daily cash record, supplied as JSON text, to the reporting server and returns the
 * server's answer as a cDailyCashResponse. The text is parsed into the body only when setParams
 * runs. afterRun extracts the reply's "data" object, maps it with Gson, and passes it to the
 * callback. Invalid replies, exceptions and a missing response take the same three error paths as
 * the other send requests.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cDailyCashResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendDailyCash extends cRestfulBase {
    public String companyId;
    public String dailyCashJson;

    public cRestfulSendDailyCash(String companyId, String jsonString) {
        this.companyId = companyId;
        this.dailyCashJson = jsonString;
        mSERVER = cCloudServices.getCloudReportingServer();
        // The same reporting server also receives daily sales and currencies, each on its own
        // path.
        mSERVICE = "/dailyCash/send";
        this.setReturnInMainThread(false);
        CONNECT_TIMEOUT = 30000;
        READ_TIMEOUT = 30000;
    }

    @Override
    public JSONObject setParams() {
        try {
            // If the text is not a valid JSON object, the body is null and no error is raised
            // here.
            return new JSONObject(dailyCashJson);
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
                    JSONObject responseJSON = new JSONObject(mResponse.getResponse());
                    // A reply without a "data" object throws JSONException, and the catch below
                    // turns it into an Error that carries the exception.
                    JSONObject obj = responseJSON.getJSONObject("data");
                    Gson gson = new GsonBuilder()
                            .create();
                    // The "data" object is turned back into text and then mapped, so any field
                    // that cDailyCashResponse lacks is ignored by Gson.
                    cDailyCashResponse cResponse = gson.fromJson(obj.toString(), cDailyCashResponse.class);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResponse);
                } else {
                    // An invalid reply goes to generateErrorPassThrough instead of a direct
                    // callback.
                    generateErrorPassThrough(mResponse);
                }
            } catch (Exception e) {
                // The Error callback carries the exception itself.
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
