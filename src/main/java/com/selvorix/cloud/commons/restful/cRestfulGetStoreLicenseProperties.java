/*
 * Fetches the license properties of one store with a GET to the license server and hands them to
 * the request callback as a cLicenseProperties array. The constructor fills the inherited request
 * fields: credentials for full reauthentication, the login kind, and a session token read once, at
 * construction time. setParams supplies no JSON parameters. afterRun turns the HTTP response into
 * exactly one outcome: base-class error handling for an invalid response, Successful with the
 * parsed array, or Error when there is no response or the JSON cannot be read.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cLicenseProperties;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetStoreLicenseProperties extends cRestfulBase {
    protected String mStoreId;

    public cRestfulGetStoreLicenseProperties(String StoreId){
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();

        mLOGIN_KIND = "LPROPERTIES";
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER= cCloudServices.getCloudLicenseServer();
        mSERVICE = "/property/store/license";
        // With StoreId "42" the request path ends in /property/store/license/42; a null id is
        // concatenated as the text "null".
        mSUFFIX = "/"+StoreId;

        mStoreId = StoreId;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        JSONObject jo;
        cLicenseProperties [] props=null;

        if (response!=null) {
            try {
                if (!response.isValid()) {
                    // This method makes no callback for an invalid response; reporting is left to
                    // the base class.
                    generateErrorPassThrough(response);
                } else {
                    jo = new JSONObject(response.getResponse());
                    // getJSONArray throws JSONException when "data" is missing, null or not an
                    // array, so that case reaches the catch below and is reported as Error.
                    JSONArray data = jo.getJSONArray("data");

                    Gson gson = new GsonBuilder().create();
                    // Gson maps each element of the array onto one cLicenseProperties, keeping the
                    // server's order.
                    props = gson.fromJson(data.toString(), cLicenseProperties[].class);
                    if (mRequestCallback!=null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, props);
                    }
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
    @Override
    public void beforeRun() {
    }
}
