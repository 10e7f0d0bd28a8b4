/*
 * Fetches one bundle by its id from the license server with a GET and reports it through the
 * request callback. The constructor puts the id into the path and sets the credentials, token and
 * server. setParams returns null, so no body is sent. afterRun reads the reply's "data" object
 * into a cBundle on success. A missing reply or unreadable JSON gives Error with a null payload,
 * and an invalid reply is passed to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.bundles;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.bundles.cBundle;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetBundleById extends cRestfulBase {
    public String bundleId;

    public cRestfulGetBundleById(String bundleId) {
        super();
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mRequestKind = RequestKind.GET;
        this.bundleId = bundleId;
        // The token is read once here and kept in mTOKEN for this request object.
        mTOKEN = getSessionToken();

        mSERVER = cCloudServices.getCloudLicenseServer();
        // For bundleId "b7" the path is "/bundle/b7", and a null id gives "/bundle/null", since
        // the id is concatenated as is.
        mSERVICE = "/bundle/" + this.bundleId;

        // Set to false, as in the other GET requests here; the create and delete requests set it
        // to true.
        mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {}
    @Override
    public void afterRun(cHttpResponse pRequestResult) {
        try {
            if (pRequestResult!=null) {
                if (!pRequestResult.isValid()) {
                    generateErrorPassThrough(pRequestResult);
                    return;
                };
                JSONObject result = new JSONObject(pRequestResult.getResponse());
                if (!result.isNull("data")) {
                    // getJSONObject throws JSONException when "data" is not an object, for example
                    // an array, and control then moves to the catch below.
                    JSONObject bundle = result.getJSONObject("data");
                    Gson gsonGS = new GsonBuilder().create();
                    cBundle currentBundle = gsonGS.fromJson(bundle.toString(),cBundle.class);

                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, currentBundle);
                    }
                } else {
                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cBundle[0]);
                    }
                }
            } else {
                if (this.mRequestCallback != null) {
                    this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG,e.toString());
            if (this.mRequestCallback!=null) {
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }
    @Override
    public JSONObject setParams() {
        return null;
    }
}
