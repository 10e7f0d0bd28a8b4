/*
 * Fetches the add-ons of one project from the license server with a GET and hands them to the
 * request callback as a cAddon array. The constructor builds the path from the project id, and
 * setParams returns null, so no body is sent. afterRun decodes the reply's "data" array with Gson.
 * When "data" is absent or null it reports an empty array. A missing reply or unreadable JSON
 * gives Error with a null payload, and an invalid reply is passed to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.bundles;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.bundles.cAddon;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetAddonsByProjectId extends cRestfulBase {

    public String projectId;
    public cRestfulGetAddonsByProjectId(String projectId) {
        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mRequestKind = RequestKind.GET;
        this.projectId = projectId;
        mTOKEN = getSessionToken();

        mSERVER = cCloudServices.getCloudLicenseServer();
        // For projectId "p1" the path is "/addOn/projectId/p1". The id is concatenated without
        // encoding, so a "/" inside it adds a path segment.
        mSERVICE = "/addOn/projectId/" + this.projectId;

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
                // A missing or null "data" still counts as Successful and yields new cAddon[0], so
                // the caller receives an empty array rather than null.
                if (!result.isNull("data")) {
                    // getJSONArray throws JSONException when "data" is an object or a plain value,
                    // which sends control to the catch below.
                    JSONArray bundles = result.getJSONArray("data");
                    Gson gsonGS = new GsonBuilder().create();
                    cAddon[] currentBundle = gsonGS.fromJson(bundles.toString(),cAddon[].class);

                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, currentBundle);
                    }
                } else {
                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cAddon[0]);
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
