/*
 * Retrieves the key/value list from the cloud system server's "/keyValue" endpoint as an array of
 * cRegionProperty. The setup matches the region list: the re-authentication user and password, the
 * "LPROPERTIES" login kind and a session token taken in the constructor. afterRun reads the "data"
 * array and hands the mapped items to the callback.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cRegionProperty;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetRegionsProperties extends cRestfulBase {

    public cRestfulGetRegionsProperties() {
        super();

        this.mFULL_REAUTHENTICATE_USERNAME= cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD= cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND="LPROPERTIES";
        // Captured once, at construction. The empty beforeRun means no refresh happens before the
        // call.
        this.mTOKEN=getSessionToken();

        this.mRequestKind=RequestKind.GET;
        this.mSERVER= cCloudServices.getCloudSystemServer();
        this.mSERVICE="/keyValue";
        this.mSUFFIX="";
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }
                // A missing "data" key, or a non-array value, throws a JSONException, which is
                // reported as an Error with a null payload.
                JSONArray data = new JSONObject(response.getResponse()).getJSONArray("data");
                Gson gson = new GsonBuilder().create();
                // An empty "data" array still reports Successful, with a zero-length array as the
                // result.
                cRegionProperty [] items=gson.fromJson(data.toString(),cRegionProperty[].class);
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,items);
                return;
            } catch (JSONException ex) {
                // Logging happens only when extended logging is on. The callback is notified
                // either way.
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
