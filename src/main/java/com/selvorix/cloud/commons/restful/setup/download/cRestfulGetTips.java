/*
 * Fetches tip settings for one company from the cloud setup server and hands the result to the
 * request callback as a single cTip. Unlike the other setup downloads, afterRun first inspects
 * invalid responses. An HTTP 500 whose body maps to a cRestError with one specific error/code pair
 * is turned into Successful with a null payload. Any other invalid response goes to
 * generateErrorPassThrough. Valid bodies yield the mapped cTip, or an empty cTip when "data" is
 * missing or null. Parse failures and a null response yield Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.setup.cTip;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import java.net.HttpURLConnection;

public class cRestfulGetTips extends cRestfulBase {
    public String companyKey;

    public cRestfulGetTips(String companyKey) {
        this.mRequestKind = RequestKind.GET;
        this.companyKey=companyKey;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // Although the path is per company, "data" is read below as one object mapped to one cTip.
        this.mSERVICE = "/tip/company/"+this.companyKey;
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
                    // A 500 carrying error 100 / code 113 is reported as a success without data
                    if (result.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        try {
                            JSONObject jResponse = new JSONObject(result.getResponse());
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            // Reads the error details from the "data" object of the error body. A
                            // missing "data", a non-JSON body or a null result makes the nested
                            // catch swallow the failure.
                            cRestError restError = gson.fromJson(jResponse.getJSONObject("data").toString(), cRestError.class);
                            // For example, a 500 whose "data" is {"error":100,"code":113} becomes
                            // success; error 100 with code 112 falls through to the generic error
                            // path.
                            if (restError.error == 100 && restError.code == 113) {
                                // The payload is null here, unlike the empty cTip of the normal
                                // no-data path, so callers must accept Successful with null.
                                if (mRequestCallback != null)
                                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // Reached for non-500 errors, for a 500 with a different error/code pair, and
                    // when the inspection above failed to parse.
                    generateErrorPassThrough(result);
                    return;
                }
                JSONObject jResponse = new JSONObject(result.getResponse());
                // A missing "data" key and a JSON null both go to the else branch.
                if (!jResponse.isNull("data")) {
                    // If "data" were an array, getJSONObject would throw and the outer catch would
                    // report Error.
                    JSONObject jData = jResponse.getJSONObject("data");
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cTip aTip = gson.fromJson(jData.toString(),cTip.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,aTip);
                } else {
                    // Success without data on a valid response carries an empty cTip, not null.
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cTip());
                }
            } catch (JSONException ee) {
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
