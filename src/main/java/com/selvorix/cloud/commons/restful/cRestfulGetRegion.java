/*
 * Gets a single region by id from the cloud system server and returns it to the callback as a
 * cRegion. Unlike the receipt requests, all login settings are set in the constructor: the
 * re-authentication user and password, the login kind "LPROPERTIES" and the current session token.
 * afterRun then parses the "data" object.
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

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetRegion extends cRestfulBase {
    protected String mRegionId;

    public cRestfulGetRegion(String mRegionId) {
        super();

        this.mFULL_REAUTHENTICATE_USERNAME= cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD= cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND="LPROPERTIES";
        // The token is captured once, when the request is built. beforeRun is empty, so a later
        // token change does not reach this instance.
        this.mTOKEN=getSessionToken();

        this.mRequestKind=RequestKind.GET;
        this.mSERVER= cCloudServices.getCloudSystemServer();
        this.mSERVICE="/region";
        // The path is split into service and suffix. Id "5" gives "/region" followed by "/5".
        this.mSUFFIX="/"+ mRegionId;

        this.mRegionId = mRegionId;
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
                JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                Gson gson = new GsonBuilder().create();
                cRegion item=gson.fromJson(data.toString(),cRegion.class);
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
                return;
            } catch (JSONException ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                // Both error paths give the callback a null payload, so callers cannot tell a
                // parse failure from a null response by the payload.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
