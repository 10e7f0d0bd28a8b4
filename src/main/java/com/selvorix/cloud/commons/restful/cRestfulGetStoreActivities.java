/*
 * Fetches the activities of one store from the enrollment server and delivers them as a
 * cStoreActivities object. The constructor maps the current region to a path segment and builds
 * the path from the store id and that segment. beforeRun then sets the session token, and afterRun
 * decodes the "data" object.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cStoreActivities;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetStoreActivities extends cRestfulBase {
    protected String mStoreId;

    public cRestfulGetStoreActivities(String mStoreId) {
        super();

        String countryCode = com.selvorix.base.common.psCommon.INSTANCE.getCurrentRegion();
        // Only region "37" maps to "CR". Every other region value maps to the literal segment
        // "invalid".
        switch (countryCode) {
            case "37":
                countryCode="CR";
                break;
            default:
                countryCode="invalid";
        }

        this.mRequestKind=RequestKind.GET;
        this.mSERVER= cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE="/store/activity";
        // For store "S1" in region "37" the suffix is "/S1/CR". In any other region it is
        // "/S1/invalid".
        this.mSUFFIX="/"+ mStoreId + "/"+countryCode;

        this.mStoreId = mStoreId;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
        // The token is read at run time, not when the request is built.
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
                JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                Gson gson = new GsonBuilder().create();
                cStoreActivities item=gson.fromJson(data.toString(),cStoreActivities.class);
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
