/*
 * Downloads a single product by id from the cloud setup server and reports it to the request
 * callback as a cProduct. Only the constructor varies per request. afterRun unwraps the top-level
 * "data" object and converts it with a default Gson instance.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cProduct;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetProduct extends cRestfulBase {
    public String productId;

    /**
     * The product id is concatenated into the path, so "p1" requests "/product/p1".
     */
    public cRestfulGetProduct(final String productId) {
        this.mRequestKind = RequestKind.GET;
        this.productId = productId;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/product/" + this.productId;
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse cHttpResponse) {
        // This method sends three outcomes to the callback: Successful with a mapped or an empty
        // cProduct, Error with null for a null response, and Error with null for a JSON failure.
        // Invalid responses are handled elsewhere.
        if (cHttpResponse != null) {
            try {
                if (cHttpResponse.isValid()) {
                    JSONObject jsonObject = new JSONObject(cHttpResponse.getResponse());
                    JSONObject jsonData = null;
                    if ( !jsonObject.isNull("data")) {
                        jsonData = jsonObject.getJSONObject("data");
                        GsonBuilder gsonbuilder = new GsonBuilder();
                        Gson gson = gsonbuilder.create();
                        // Gson fills the cProduct fields whose names match keys inside "data".
                        cProduct cResult = gson.fromJson(jsonData.toString(), cProduct.class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResult);
                        return;
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cProduct());
                    }
                } else {
                    generateErrorPassThrough(cHttpResponse);
                }
            } catch (final JSONException jsonException) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, jsonException.toString());

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    /**
     * Nothing has to be prepared before the request runs, so this hook is left empty.
     */
    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
