/*
 * Prepares a GET of /demo on the system server and turns the reply into a cDemo array for the
 * callback. The constructor fills the base fields for full re-authentication with the agnostic
 * user and password, sets the login kind, and takes the session token once; beforeRun is left
 * empty, so nothing is refreshed later. The data member must be an array, since getJSONArray
 * throws when it is absent.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cDemo;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the list of demo packages from the system server as a cDemo array.
 */
public class cRestfulGetDemos extends cRestfulBase {

    public cRestfulGetDemos() {
        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        // Captured here only; beforeRun does not set it again.
        mTOKEN = getSessionToken();

        mRequestKind=RequestKind.GET;
        mSERVER= cCloudServices.getCloudSystemServer();
        mSERVICE="/demo";
        mSUFFIX="";
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse pResponse) {
        if (pResponse!=null){
            try {
                if (pResponse.isValid()) {
                    JSONArray data = new JSONObject(pResponse.getResponse()).getJSONArray("data");
                    Gson gson = new GsonBuilder().create();
                    // An empty data array yields an empty cDemo array, not null.
                    cDemo[] result = gson.fromJson(data.toString(), cDemo[].class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                }
                else generateErrorPassThrough(pResponse);
            }
            catch (JSONException ex){
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                // Only JSONException is handled here, and it is reported as Error with a null
                // payload rather than the exception.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        }
        else{
            // A missing response is also Error with a null payload and no message.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
