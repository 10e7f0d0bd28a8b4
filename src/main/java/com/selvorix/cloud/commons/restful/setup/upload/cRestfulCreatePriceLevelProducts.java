/*
 * Posts a whole batch of price level products, wrapped in one cPriceLevelProductUpload, to
 * "/rateProduct/create/multi" on the setup server. The constructor sets the timeouts, token,
 * method, server, route and a Mode header. setParams serializes the wrapper with the shared Gson
 * factory, and afterRun turns the reply into a Successful or Error callback without reading its
 * content. The flow matches the single-item price level class; only the route, the payload type
 * and the timeouts differ.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPriceLevelProductUpload;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreatePriceLevelProducts extends cRestfulBase {
    public cPriceLevelProductUpload priceLevelProductUpload;

    public cRestfulCreatePriceLevelProducts(cPriceLevelProductUpload priceLevelProductUpload) {

        // Unlike the single-item class, this one assigns both CONNECT_TIMEOUT and READ_TIMEOUT,
        // each to the same value 240000, before any other request field.
        CONNECT_TIMEOUT=240000;
        READ_TIMEOUT = 240000;

        this.priceLevelProductUpload = priceLevelProductUpload;
        // The token is taken at construction, so a request object built before a session change
        // still carries the older token.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE="/rateProduct/create/multi";
        mReturnInMainThread=false;
        mAdditionalHeaderParams = new HashMap<String, String>();
        // Each request built here sends the header Mode with the value Maintenance.
        mAdditionalHeaderParams.put("Mode","Maintenance");
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(final cHttpResponse response) {
        if (response!=null) {
            try {
                // An invalid reply is handed on through generateErrorPassThrough, and the method
                // returns without calling onFinished itself.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                // Extended logging only controls the Log.e line; the Error callback below is sent
                // either way.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            // With no callback registered, a null response is dropped without any report.
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }


    @Override
    public JSONObject setParams() {
        Gson base = GsonFactory.createGson();
        // The entire upload wrapper becomes one JSON document, so every product in the batch
        // travels in a single request.
        String returnValue = base.toJson(priceLevelProductUpload, cPriceLevelProductUpload.class);
        try {
            return new JSONObject(returnValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null is reached only after a JSONException.
        return null;
    }
}
