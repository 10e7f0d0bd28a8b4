/*
 * Fetches every prices time slot of one company from the cloud setup server and passes them to the
 * request callback as a cPricesTimeSlot array. The constructor fixes a GET to a path built from
 * the company id. afterRun reads the response's "data" field as a JSON array and has Gson map each
 * element.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPricesTimeSlots extends cRestfulBase {
    public String companyId;

    /**
     * companyId is appended as is, so "7" gives "/rateStore/company/7". The request has no body,
     * which is why setParams returns null.
     */
    public cRestfulGetPricesTimeSlots(final String companyId) {
        this.mRequestKind = RequestKind.GET;
        this.companyId = companyId;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/rateStore/company/" + this.companyId;
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse cHttpResponse) {
        if (cHttpResponse != null) {
            try {
                if (cHttpResponse.isValid()) {
                    JSONObject jsonObject = new JSONObject(cHttpResponse.getResponse());
                    JSONArray jsonData = null;
                    // A missing or null "data" still counts as Successful and yields a zero-length
                    // array, so callers can loop over the result without a null check.
                    if ( !jsonObject.isNull("data")) {
                        jsonData = jsonObject.getJSONArray("data");
                        GsonBuilder gsonbuilder = new GsonBuilder();
                        Gson gson = gsonbuilder.create();

                        cPricesTimeSlot[] cResult = gson.fromJson(jsonData.toString(), cPricesTimeSlot[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResult);
                        return;
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cPricesTimeSlot[0]);
                    }
                } else {
                    // For an invalid response this method does not call the callback; the base
                    // class's pass-through handling takes over.
                    generateErrorPassThrough(cHttpResponse);
                }
            } catch (final JSONException jsonException) {
                // Reached when the body is not JSON or "data" is not an array. The callback then
                // gets Error and a null result.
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
