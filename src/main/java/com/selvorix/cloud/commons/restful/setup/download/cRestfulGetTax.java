/*
 * Fetches one tax record by key from the cloud setup server and delivers it to the request
 * callback. The constructor prepares a GET on "/tax/" plus the key, with the session token read at
 * construction. afterRun forwards invalid responses to generateErrorPassThrough. A parsed body
 * yields Successful with either the mapped cTax or an empty cTax when "data" is missing or null. A
 * JSON parse failure or a null response yields Error with a null payload.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cTax;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetTax extends cRestfulBase {
    public String taxKey;

    public cRestfulGetTax(String taxKey) {
        this.mRequestKind = RequestKind.GET;
        this.taxKey=taxKey;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // A key of "T1" gives "/tax/T1"; a null key gives "/tax/null".
        this.mSERVICE = "/tax/"+this.taxKey;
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
                // isNull covers both an absent "data" key and an explicit JSON null.
                if (!jResponse.isNull("data")) {
                    JSONObject jData = jResponse.getJSONObject("data");
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cTax aTax = gson.fromJson(jData.toString(),cTax.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,aTax);
                } else {
                    // Success without data carries an empty cTax rather than null; null appears
                    // only with Error.
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cTax());
                }
            } catch (JSONException ee) {
                // The exception is written to the log only when extended logging is enabled; the
                // Error callback fires regardless.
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
