/*
 * Fetches the price-level services for one store with a GET to the factory hub server and passes a
 * cPriceLevelServices to the callback. The store id is the only input and goes into the path. The
 * reply must hold a JSON object under "data", otherwise the callback receives Error.
 */
package com.selvorix.cloud.commons.restful.hub;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.hub.cPriceLevelServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPriceLevelServices extends cRestfulBase {

    public String storeId;

    /**
     * The store id is kept in a field and used once, to build the path below.
     */
    public cRestfulGetPriceLevelServices(String previousStoreId) {
        super();
        storeId = previousStoreId;

        this.mFULL_REAUTHENTICATE_USERNAME = com.selvorix.cloud.commons.cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD = com.selvorix.cloud.commons.cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND = "LPROPERTIES";

        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudFactoryHUBServer();
        // Store "7" gives the path "/rateService/store/7", and a null id gives
        // "/rateService/store/null".
        mSERVICE = "/rateService/store/" + storeId;
        mSUFFIX = "";

        // As in the location services request, this flag is only set. Nothing in this class reads
        // it.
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
            // that is reported as Error with a null payload.
            JSONObject ojData = jsonResponse.getJSONObject("data");

            Gson gson = new GsonBuilder().create();
            cPriceLevelServices obj = gson.fromJson(ojData.toString(), cPriceLevelServices.class);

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
        // No body is sent, because the store id is already in the path.
        return null;
    }
}
