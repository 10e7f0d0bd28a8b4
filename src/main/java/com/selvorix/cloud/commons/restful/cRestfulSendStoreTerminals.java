/*
 * Posts a store's terminal list to the enrollment server's "/terminal/send" service. The session
 * token is attached in beforeRun. The body is the cStoreTerminals object serialized by Gson and
 * re-parsed into a JSONObject. afterRun maps the response to a callback status the same way the
 * report requests do. Unlike the report requests, the timeouts and the result thread are left at
 * the cRestfulBase values.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cStoreTerminals;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendStoreTerminals extends cRestfulBase {

    public cRestfulSendStoreTerminals(cStoreTerminals terminals) {
        super();
        this.terminals = terminals;
        this.mSERVER=cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE="/terminal/send";
    }

    public cStoreTerminals terminals;

    @Override
    public void beforeRun() {
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse mRetValue) {
        // A null response gives Error with a localized message. An invalid response is passed to
        // generateErrorPassThrough. A valid one gives Successful with no payload.
        if (mRetValue==null) {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error,psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        } else {
            try {
                if (!mRetValue.isValid()) {
                    generateErrorPassThrough(mRetValue);
                } else {
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error,e);
            }
        }

    }

    @Override
    public JSONObject setParams() {
        try {
            // The round trip through a Gson string makes the body mirror the public fields of
            // cStoreTerminals. If the re-parse throws JSONException, null is returned in place of
            // a body.
            String storeTerminalJSON = new GsonBuilder().create().toJson(terminals, cStoreTerminals.class);
            return new JSONObject(storeTerminalJSON);
        } catch (JSONException e) {
            return null;
        }
    }
}
