/*
 * Fetches one prices time slot from the cloud setup server by its id and returns it to the request
 * callback as a cPricesTimeSlot. The constructor sets the GET kind, the token, the server and the
 * path. afterRun then unwraps the response's "data" object with org.json and maps it with Gson.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cPricesTimeSlot;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPricesTimeSlot extends cRestfulBase {
    public String rateStoreId;

    /**
     * rateStoreId goes into the path unchanged, so "42" yields "/rateStore/42". The session token
     * is read once, here in the constructor.
     */
    public cRestfulGetPricesTimeSlot(final String rateStoreId) {
        this.mRequestKind = RequestKind.GET;
        this.rateStoreId = rateStoreId;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/rateStore/" + this.rateStoreId;
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse cHttpResponse) {
        if (cHttpResponse != null) {
            try {
                if (cHttpResponse.isValid()) {
                    JSONObject jsonObject = new JSONObject(cHttpResponse.getResponse());
                    JSONObject jsonData = null;
                    // isNull is true both when "data" is absent and when it is JSON null. Either
                    // way the callback gets Successful with an empty cPricesTimeSlot, not null.
                    if ( !jsonObject.isNull("data")) {
                        jsonData = jsonObject.getJSONObject("data");
                        GsonBuilder gsonbuilder = new GsonBuilder();
                        Gson gson = gsonbuilder.create();
                        cPricesTimeSlot cResult = gson.fromJson(jsonData.toString(), cPricesTimeSlot.class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResult);
                        return;
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cPricesTimeSlot());
                    }
                } else {
                    generateErrorPassThrough(cHttpResponse);
                }
            } catch (final JSONException jsonException) {
                // org.json throws this when the body is not JSON or "data" is not an object. It is
                // logged only when extended logging is on, then reported as Error with a null
                // result.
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

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
