/*
 * Requests a new unique id from the license server's /manufacturer/generateUniqueId service and
 * passes the parsed cUniqueId to the request callback. All setup happens in the constructor: the
 * reauthentication credentials from cCloudCommon, the LPROPERTIES login kind, a token read at that
 * moment, and the endpoint. beforeRun and setParams add nothing.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cUniqueId;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the license server for a new unique terminal id, returning a cUniqueId.
 */
public class cRestfulGenerateUniqueId extends cRestfulBase {

    public cRestfulGenerateUniqueId() {
        super();

        // Reauthentication uses cCloudCommon's agnostic user and password, not the credentials of
        // a logged-in user.
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        // The token is read once, here. Because beforeRun is empty, nothing in this class
        // refreshes it before the request.
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudLicenseServer();
        mSERVICE = "/manufacturer/generateUniqueId";
        mSUFFIX = "";
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // This POST supplies no JSON parameters.
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                // getJSONObject throws when data is missing, so an answer without data becomes
                // Error rather than Successful with null.
                JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                Gson gson = new GsonBuilder().create();
                cUniqueId uniqueId = gson.fromJson(data.toString(), cUniqueId.class);
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, uniqueId);
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
