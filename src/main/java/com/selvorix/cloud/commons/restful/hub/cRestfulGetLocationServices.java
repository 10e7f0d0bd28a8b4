/*
 * Fetches the location services for one store within a company with a GET to the factory hub
 * server and passes a cLocationServices to the callback. Both ids go into the path and no body is
 * sent. The reply must carry a JSON object under "data", or the callback receives Error.
 */
package com.selvorix.cloud.commons.restful.hub;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.hub.cLocationServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetLocationServices extends cRestfulBase {

    public String companyId;
    public String storeId;

    /**
     * The store id comes first and the company id second. Swapping them at a call site queries a
     * different path without any error here.
     */
    public cRestfulGetLocationServices(String previousStoreId, String previousCompanyId) {
        super();
        companyId = previousCompanyId;
        storeId = previousStoreId;

        this.mFULL_REAUTHENTICATE_USERNAME = com.selvorix.cloud.commons.cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD = com.selvorix.cloud.commons.cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND = "LPROPERTIES";

        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudFactoryHUBServer();
        // Example: store "S1" and company "C9" give "/location/store/S1/C9". A null id becomes the
        // text "null" in the path.
        mSERVICE = "/location/store/" + storeId + "/" + companyId;
        mSUFFIX = "";

        // This flag is only set here. Nothing in this class reads it.
        this.mNoDocumentsFriendly = true;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {

        // A null response reports Error with a null payload. An invalid response is handed to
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
            // getJSONObject throws JSONException when "data" is missing, null or an array, and
            // that ends as Error with a null payload.
            JSONObject ojData = jsonResponse.getJSONObject("data");

            Gson gson = new GsonBuilder().create();
            cLocationServices obj = gson.fromJson(ojData.toString(), cLocationServices.class);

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
        // No body is sent, because both ids are already in the path.
        return null;
    }
}
