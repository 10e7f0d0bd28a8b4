/*
 * Loads one store by id from the enrollment server and hands it to the callback as a cStore. The
 * constructor builds the path and turns off mASK_FOR_TOKEN_RENOVATION for this request. beforeRun
 * sets the current session token, and afterRun decodes the "data" object or reports an Error.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetStoreInfo extends cRestfulBase {
    protected String mStoreId;

    public cRestfulGetStoreInfo(String mStoreId) {
        super();

        this.mRequestKind=RequestKind.GET;
        // Among the requests shown, only this one sets this flag to false.
        this.mASK_FOR_TOKEN_RENOVATION=false;
        this.mSERVER= cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE="/store";
        // Store id "S1" gives "/store" followed by "/S1".
        this.mSUFFIX="/"+ mStoreId;

        this.mStoreId = mStoreId;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
        // The token is fetched at run time, so the value current when the request runs is used.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                };
                // A body without a "data" object throws a JSONException, which is reported as an
                // Error with a null payload.
                JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                Gson gson = new GsonBuilder().create();
                cStore item=gson.fromJson(data.toString(),cStore.class);
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
                return;
            } catch (JSONException ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
