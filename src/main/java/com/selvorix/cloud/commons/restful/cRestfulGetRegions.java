/*
 * Lists all regions from the cloud system server's "/region/lite" endpoint and delivers them as a
 * cRegion array. The constructor sets the agnostic re-authentication credentials, the
 * "LPROPERTIES" login kind and a session token captured at construction. afterRun decodes the
 * "data" array. There is no per-item parameter, so the suffix is empty.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetRegions extends cRestfulBase {

    public cRestfulGetRegions() {
        super();

        this.mFULL_REAUTHENTICATE_USERNAME= cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD= cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND="LPROPERTIES";
        this.mTOKEN=getSessionToken();

        this.mRequestKind=RequestKind.GET;
        this.mSERVER= cCloudServices.getCloudSystemServer();
        this.mSERVICE="/region/lite";
        // The empty suffix leaves the full service path as "/region/lite".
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
                // Here "data" must be a JSON array, not an object. An empty array yields a
                // zero-length cRegion array, which is still reported as Successful.
                JSONArray data = new JSONObject(response.getResponse()).getJSONArray("data");
                Gson gson = new GsonBuilder().create();
                // Gson maps every array element to a cRegion, and the order follows the response.
                cRegion [] items=gson.fromJson(data.toString(),cRegion[].class);
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,items);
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
