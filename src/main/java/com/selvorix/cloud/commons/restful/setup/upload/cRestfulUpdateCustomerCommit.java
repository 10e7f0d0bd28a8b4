/*
 * Commits a customer for a given store by sending a PUT to /customer/commit on the cloud setup
 * server. The constructor stores the customer and store id and sets up the request; unlike the
 * create requests, it adds no extra headers. setParams stamps the store id onto the customer and
 * serializes it as the body. afterRun reports Successful for a valid response and Error for a null
 * response or an exception.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulUpdateCustomerCommit extends cRestfulBase {
    //region members and constructor
    public cCustomer customer;
    public String storeId;
    public cRestfulUpdateCustomerCommit(cCustomer customer, String storeId) {
        this.customer = customer;
        this.storeId = storeId;
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.PUT;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/customer/commit";
        mReturnInMainThread = false;
    }
    //endregion

    //region restful methods override
    public void beforeRun() { }
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                // When the response is invalid, the base handler takes over and no callback is
                // issued from this method.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                    return;
                }
            } catch (Exception e) {
                // The exception text reaches the log only with extended logging enabled, then the
                // callback gets Error.
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, e.toString());
                }
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                return;
            }
        } else {
            // A null response produces an Error callback with no payload.
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        Gson gson = GsonFactory.createGson();
        // This writes into the caller's own customer object, so idStore keeps the new value after
        // the request. A null customer makes this line throw.
        customer.idStore = this.storeId;
        String body = gson.toJson(customer, cCustomer.class);
        try {
            // If the Gson text cannot be parsed into a JSONObject, the trace is printed and null
            // is returned.
            return new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    //endregion
}
