/*
 * Fetches the bundles for one project in one region from the license server with a GET and hands
 * them to the request callback as a cBundle array. The constructor puts both values into the path,
 * and setParams returns null, so no body is sent. afterRun decodes the reply's "data" array with
 * Gson. A missing or null "data" yields an empty array. A missing reply or unreadable JSON gives
 * Error with a null payload, and an invalid reply is passed to generateErrorPassThrough.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetBundlesByProjectId extends cRestfulBase {

    public String projectId;
    /**
     * Becomes the last path segment, after projectId.
     */
    public String region;

    public cRestfulGetBundlesByProjectId(String projectId,String region) {
        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mRequestKind = RequestKind.GET;
        this.projectId = projectId;
        this.region = region;
        mTOKEN = getSessionToken();

        mSERVER = cCloudServices.getCloudLicenseServer();
        // projectId "p1" and region "eu" give "/bundle/projectId/region/p1/eu"; swapping the
        // constructor arguments swaps the segments, and a null value appears as "null".
        mSERVICE = "/bundle/projectId/region/" + this.projectId + "/" + this.region;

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
                // When "data" is absent or null, the result is still Successful, with new
                // cBundle[0] rather than null.
                if (!result.isNull("data")) {
                    // getJSONArray throws JSONException if "data" is an object or a plain value,
                    // which leads to the Error callback in the catch.
                    JSONArray bundles = result.getJSONArray("data");
                    Gson gsonGS = new GsonBuilder().create();
                    // Gson maps each element of the array to one cBundle, so a "data" of three
                    // objects gives an array of length three.
                    cBundle[] currentBundle = gsonGS.fromJson(bundles.toString(),cBundle[].class);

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
