/*
 * Looks up the subscription tied to a license on the license server with a GET and reports it
 * through the request callback. The constructor puts the license into the path and sets the
 * credentials, token and server. setParams returns null, so no body is sent. afterRun reads the
 * reply's "data" object into a cSubscription. A missing or null "data" gives a new empty
 * cSubscription. A missing reply or unreadable JSON gives Error with null, and an invalid reply is
 * passed to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.bundles;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.bundles.cSubscription;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetSubscriptionByLicense extends cRestfulBase {
    public String license;
    public cRestfulGetSubscriptionByLicense(String license) {
        super();
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mRequestKind = RequestKind.GET;
        this.license = license;
        mTOKEN = getSessionToken();

        mSERVER = cCloudServices.getCloudLicenseServer();
        // For license "L1" the path is "/subscription/license/L1", and a null license gives
        // "/subscription/license/null".
        mSERVICE = "/subscription/license/" + this.license;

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
                // A missing or null "data" still yields Successful, with new cSubscription() as
                // the payload, so the caller gets an object rather than null.
                if (!result.isNull("data")) {
                    // getJSONObject throws JSONException when "data" is an array or a plain value,
                    // which leads to the Error callback in the catch.
                    JSONObject subscription = result.getJSONObject("data");
                    Gson gsonGS = new GsonBuilder().create();
                    cSubscription currentSubscription = gsonGS.fromJson(subscription.toString(),cSubscription.class);

                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, currentSubscription);
                    }
                } else {
                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cSubscription());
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
