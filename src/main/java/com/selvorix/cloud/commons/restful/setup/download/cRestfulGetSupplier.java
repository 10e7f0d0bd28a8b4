/*
 * Fetches one supplier by key from the cloud setup server and hands it to the request callback.
 * The constructor sets the GET method, session token, server and the "/supplier/" path. afterRun
 * passes invalid responses to generateErrorPassThrough. A parsed body yields Successful with
 * either the Gson-mapped cSupplier or an empty cSupplier when "data" is absent or null. A body
 * that fails JSON parsing, or a null response, yields Error with a null payload.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cSupplier;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetSupplier extends cRestfulBase {
    public String supplierKey;

    public cRestfulGetSupplier(String supplierKey) {
        this.mRequestKind = RequestKind.GET;
        this.supplierKey=supplierKey;
        // Captured at construction time, not when the request executes.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/supplier/"+this.supplierKey;
        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse result) {
        if (result != null) {
            try {
                if (!result.isValid()) {
                    generateErrorPassThrough(result);
                    return;
                }
                JSONObject jResponse = new JSONObject(result.getResponse());
                // True when "data" exists and is not JSON null; a missing key and an explicit null
                // both go to the else branch.
                if (!jResponse.isNull("data")) {
                    JSONObject jData = jResponse.getJSONObject("data");
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cSupplier aSupplier = gson.fromJson(jData.toString(),cSupplier.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,aSupplier);
                } else {
                    // An empty cSupplier, not null, marks success without data; only the Error
                    // paths pass null.
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cSupplier());
                }
            } catch (JSONException ee) {
                // Covers a non-JSON body or a "data" value that is not an object; the callback is
                // told Error either way.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, ee.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
