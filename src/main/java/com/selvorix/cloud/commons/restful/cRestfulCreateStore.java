/*
 * Posts a cStoreCreate to the enrollment server's /store service and delivers the created cStore
 * to the request callback. The constructor keeps the body and the endpoint, beforeRun sets the
 * session token current at that moment, and setParams serializes the body with Gson. afterRun
 * separates three outcomes: no response, an invalid answer passed on to generateErrorPassThrough,
 * and a valid answer whose data object becomes the result.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cStoreCreate;
import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a store (with the terminal that asks for it) on the enrollment server; success delivers the created cStore.
 */
public class cRestfulCreateStore extends cRestfulBase {

    /**
     * The field holds the caller's object by reference; its state is read only when setParams
     * serializes it.
     */
    public cStoreCreate store;

    public cRestfulCreateStore(cStoreCreate store) {
        super();
        this.store = store;
        this.mRequestKind = RequestKind.POST;
        this.mSERVER = cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE = "/store";
        this.mSUFFIX = "";
    }

    @Override
    public void beforeRun() {
        // The token comes from cCloudCommon at run time and not at construction, matching the
        // other enrollment create requests.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response==null) {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            return;
        }
        try {
            if (!response.isValid()) {
                generateErrorPassThrough(response);
                return;
            }
            cStore created = null;
            JSONObject data = new JSONObject(response.getResponse()).optJSONObject("data");
            // When data is missing or is not an object, created stays null, yet the status is
            // still Successful. Callers must check the payload for null.
            if (data != null) created = new GsonBuilder().create().fromJson(data.toString(), cStore.class);
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, created);
        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        try {
            // If the serialized store cannot be read back as a JSON object, for example when store
            // is null, this returns null.
            return new JSONObject(new GsonBuilder().create().toJson(store, cStoreCreate.class));
        } catch (JSONException e) {
            return null;
        }
    }
}
