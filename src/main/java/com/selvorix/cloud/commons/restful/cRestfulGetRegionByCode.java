/*
 * Looks up one region by its code on the cloud system server and returns it as a cRegion. The
 * construction mirrors the by-id lookup: re-authentication credentials, login kind "LPROPERTIES"
 * and the session token are set up front. Only the service path differs.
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

public class cRestfulGetRegionByCode extends cRestfulBase {
    protected String mRegionCode;

    public cRestfulGetRegionByCode(String mRegionCode) {
        super();

        this.mFULL_REAUTHENTICATE_USERNAME= cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD= cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND="LPROPERTIES";
        // The session token is fixed here because beforeRun does nothing for this request.
        this.mTOKEN=getSessionToken();

        this.mRequestKind=RequestKind.GET;
        this.mSERVER= cCloudServices.getCloudSystemServer();
        this.mSERVICE="/region/code";
        // Code "ab" gives the service "/region/code" plus the suffix "/ab". A null code yields the
        // suffix "/null".
        this.mSUFFIX="/"+ mRegionCode;

        this.mRegionCode = mRegionCode;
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
                // The body must hold a "data" object. A "data" array or a missing key throws a
                // JSONException, which leads to an Error callback.
                JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                Gson gson = new GsonBuilder().create();
                cRegion item=gson.fromJson(data.toString(),cRegion.class);
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
                return;
            } catch (JSONException ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                // On a JSON failure the error payload is null, the same as for a null response.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
