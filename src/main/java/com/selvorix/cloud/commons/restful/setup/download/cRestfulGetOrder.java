/*
 * Fetches one kitchen order by id from the cloud setup server and hands it to the request callback
 * as a cOrder. afterRun uses Gson to parse the "data" object of a valid response. When "data" is
 * missing or null, a new default cOrder is reported as Successful instead of null. Non-valid
 * responses go to generateErrorPassThrough, and a null response or malformed JSON gives Error with
 * null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cOrder;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetOrder extends cRestfulBase {

    public String orderId = "";

    public cRestfulGetOrder(String orderId) {
        mRequestKind = RequestKind.GET;
        this.orderId = orderId;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Example: orderId "120" forms "/kitchenOrder/120". The same prefix followed by "company/"
        // is the path for listing a company's orders.
        mSERVICE = "/kitchenOrder/" + this.orderId;

        mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject jObj = new JSONObject(httpResponse.getResponse());
                    if (!jObj.isNull("data")) {
                        JSONObject data = jObj.getJSONObject("data");
                        cOrder result = (new GsonBuilder().create()).fromJson(data.toString(), cOrder.class);
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        // Because an empty cOrder is returned here, callers cannot tell from
                        // status alone whether the order existed.
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cOrder());
                    }
                } else generateErrorPassThrough(httpResponse);
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
