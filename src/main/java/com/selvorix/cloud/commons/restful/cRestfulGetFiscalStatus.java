/*
 * Builds a GET of the fiscal status for one store, sets the session token in beforeRun, and
 * delivers the parsed status through the request callback. The store id is fixed into the service
 * path when the object is constructed. afterRun separates a missing response, an invalid response
 * passed to generateErrorPassThrough, and a valid body whose optional data object is mapped to
 * cFiscalStatus with Gson.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cFiscalStatus;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Fetches the fiscal status of one store (fiscal code, emitter, gateway, remaining folios) from the fiscalization
 * server; success delivers a cFiscalStatus, or null when the answer has no data.
 */
public class cRestfulGetFiscalStatus extends cRestfulBase {
    public String storeId;

    public cRestfulGetFiscalStatus(String storeId) {
        super();

        this.mRequestKind=RequestKind.GET;
        this.storeId = storeId;

        this.mSERVER= cCloudServices.getCloudFiscalizationServer();
        // For storeId "S1" the path is "/fiscalStatus/store/S1"; changing storeId afterwards does
        // not rebuild it.
        this.mSERVICE="/fiscalStatus/store/"+this.storeId;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
        // The token is read when beforeRun is called, so the value current at that moment is the
        // one set.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }
                // optJSONObject returns null for a missing or non-object data member, which
                // becomes a Successful result with a null cFiscalStatus.
                JSONObject data = new JSONObject(response.getResponse()).optJSONObject("data");
                cFiscalStatus item = null;
                if (data != null) {
                    Gson gson = new GsonBuilder().create();
                    item = gson.fromJson(data.toString(), cFiscalStatus.class);
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                // Parse failures of any kind report Error with the exception as the payload.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,ex);
            }
        } else {
            // A null response reports Error with the localized null-response text.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
