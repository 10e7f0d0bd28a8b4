/*
 * Fetches the hub-enabled records for a company's stores with a GET to the enrollment server and
 * passes them to the callback as a cHubEnabledForStore array. The company id goes into the path,
 * so no body is sent. afterRun requires a JSON array under "data".
 */
package com.selvorix.cloud.commons.restful.hub;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.hub.cHubEnabledForStore;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetHubEnabledForStore extends cRestfulBase {

    public cRestfulGetHubEnabledForStore(String companyId) {
        super();
        
        this.mFULL_REAUTHENTICATE_USERNAME = com.selvorix.cloud.commons.cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD = com.selvorix.cloud.commons.cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND = "LPROPERTIES";

        // The token is read when the request is built.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudEnrollmentServer();
        // This is plain string concatenation: company "42" gives "/store/company/hub/42", and a
        // null id gives the literal "/store/company/hub/null".
        mSERVICE = "/store/company/hub/" + companyId;
        mSUFFIX = "";

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {

        // A null response reports Error with a null payload. An invalid one is handed to
        // generateErrorPassThrough below.
        if (response == null) {
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            return;
        }

        try {
            if (!response.isValid()) {
                this.generateErrorPassThrough(response);
                return;
            }

            JSONObject jsonResponse = null;
            jsonResponse = new JSONObject(response.getResponse());
            // getJSONArray throws JSONException when "data" is missing, null or not an array, and
            // that is reported as Error. An empty array becomes a zero-length Java array with
            // Successful.
            JSONArray ojData = jsonResponse.getJSONArray("data");

            Gson gson = new GsonBuilder().create();
            cHubEnabledForStore[] obj = gson.fromJson(ojData.toString(), cHubEnabledForStore[].class);

            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, obj);
            return;

        } catch (JSONException e) {
            if ((com.selvorix.base.common.psCommon.INSTANCE.isExtendedLog()))Log.e(TAG, e.toString());
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }


    }

    @Override
    public JSONObject setParams() {
        // The request is a GET whose only input is already in the path, so no parameters object is
        // built.
        return null;
    }
}
