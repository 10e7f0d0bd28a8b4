/*
 * Sends one cPriceLevelProduct to the cloud setup server as a POST to "/rateProduct" and reports
 * only success or failure through the request callback. The constructor fills the inherited
 * request fields. setParams turns the stored object into a JSONObject. afterRun maps the reply to
 * a callback status without reading any data from it, and beforeRun does nothing.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPriceLevelProduct;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreatePriceLevelProduct extends cRestfulBase {
    /**
     * Public and mutable, so a caller may replace it after construction; setParams serializes
     * whatever it holds at the moment it is called.
     */
    public cPriceLevelProduct priceLevelProduct;

    public cRestfulCreatePriceLevelProduct(cPriceLevelProduct priceLevelProduct) {

        this.priceLevelProduct = priceLevelProduct;
        // The session token is read once, here at construction, not when the request later runs.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE="/rateProduct";
        mReturnInMainThread=false;
        mAdditionalHeaderParams = new HashMap<String, String>();
        mAdditionalHeaderParams.put("Mode","Maintenance");
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(final cHttpResponse response) {
        // A null response counts as a failure and ends in the Error callback of the else branch.
        if (response!=null) {
            try {
                // An invalid response goes to generateErrorPassThrough, and the early return keeps
                // the Successful callback from also firing.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                if (mRequestCallback != null) {
                    // Success carries no payload: the third argument is null, and the response
                    // body is never parsed here.
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }


    @Override
    public JSONObject setParams() {
        Gson base = GsonFactory.createGson();
        // Serializing against the declared type cPriceLevelProduct.class produces a JSON string,
        // which is then re-parsed into an org.json object.
        String returnValue = base.toJson(priceLevelProduct, cPriceLevelProduct.class);
        try {
            return new JSONObject(returnValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the Gson output cannot be parsed, the stack trace is printed and null is returned
        // instead of an exception being thrown.
        return null;
    }
}
