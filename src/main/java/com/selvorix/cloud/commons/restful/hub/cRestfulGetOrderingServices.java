/*
 * Fetches the list of ordering services with a GET to the factory hub server and passes it to the
 * callback as a cOrderingService array. The endpoint takes no input, so the constructor fixes
 * everything and setParams builds no body. The reply must hold a JSON array under "data".
 */
package com.selvorix.cloud.commons.restful.hub;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.hub.cOrderingService;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetOrderingServices extends cRestfulBase {

    /**
     * No arguments are taken. Only the session token read here varies between instances.
     */
    public cRestfulGetOrderingServices() {
        super();

        this.mFULL_REAUTHENTICATE_USERNAME = com.selvorix.cloud.commons.cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD = com.selvorix.cloud.commons.cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND = "LPROPERTIES";

        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudFactoryHUBServer();
        mSERVICE = "/orderingService";
        mSUFFIX = "";

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {

        // A missing response becomes Error with a null payload, and an invalid one is handed to
        // generateErrorPassThrough.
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
            // If "data" is absent, null or an object rather than an array, a JSONException is
            // thrown and the catch below reports Error. An empty array gives Successful with zero
            // elements.
            JSONArray ojData = jsonResponse.getJSONArray("data");

            Gson gson = new GsonBuilder().create();
            cOrderingService[] obj = gson.fromJson(ojData.toString(), cOrderingService[].class);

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
        // A GET with a fixed path needs no parameters object.
        return null;
    }
}
