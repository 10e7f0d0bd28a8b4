/*
 * Fetches one discount by its code from the cloud setup server and delivers it through the request
 * callback as a cDiscount. The constructor sets up a GET request whose path holds only the
 * discount code, with no request body, since setParams returns null. afterRun hands an invalid
 * response to generateErrorPassThrough and returns. Otherwise it maps the "data" object with Gson.
 * A null response or malformed JSON reports Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDiscount;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetDiscount extends cRestfulBase {
    public String discountCode;

    public cRestfulGetDiscount(String discountCode) {
        super();
        this.mRequestKind = RequestKind.GET;
        this.discountCode = discountCode;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For discountCode "X5" the path is "/discount/X5".
        this.mSERVICE = "/discount/"+this.discountCode;
        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject json = new JSONObject(response.getResponse());
                if (!json.isNull("data")) {
                    JSONObject dat = json.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    cDiscount result = gson.fromJson(dat.toString(), cDiscount.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                } else {
                    // An absent or JSON-null "data" yields a default cDiscount with Successful
                    // status, not an Error.
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cDiscount());
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
