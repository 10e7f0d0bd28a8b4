/*
 * Sends a GET to the ticketprint path for one receipt, named by series and number, plus a counter.
 * N or S is chosen from the special flag. Everything is encoded in the path, and setParams returns
 * null. afterRun delivers the outcome to mRequestCallback. A valid body becomes a SimpleResult
 * with Successful, and an invalid response goes to generateErrorPassThrough. A null response or a
 * JSONException yields Error with a null result.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerPrintTicket extends RestfulServerRetryOnFailure {

    public String series;
    public String number;
    /**
     * The counter is a String and goes into the path unchanged, with no numeric validation.
     */
    public String counter;
    public boolean special;

    public RestfulServerPrintTicket(boolean special, String series, String number, String counter) {

        super();

        this.mRequestKind = cRestfulBase.RequestKind.GET;

        this.special = special;
        this.series = series;
        this.number = number;
        this.counter = counter;

        this.mTOKEN = null;
        // cCommon.URL is copied at construction, so this request keeps the server it was built
        // with.
        this.mSERVER = "http://" + cCommon.URL;

        // Example: special false, series "A", number "8" and counter "1" give
        // "/receipts/ticketprint/N/A/8/1". The order is series, number, counter, and none of them
        // is encoded.
        if (this.special == false)
            this.mSERVICE = "/receipts/ticketprint/N/" + this.series + "/" + this.number + "/" + this.counter;
        else
            this.mSERVICE = "/receipts/ticketprint/S/" + this.series + "/" + this.number + "/" + this.counter;


        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<String, String>();
        // A new map replaces any header map from the base constructor and holds only apiKey.
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

    }

    @Override
    public void afterRun(cHttpResponse response) {

        try {

            if (response != null) {

                if (response.isValid()) {
                    // A body that is not a JSON object throws JSONException here and ends in the
                    // Error callback. An exception from Gson is not caught below.
                    JSONObject outputJson = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    SimpleResult ret = gson.fromJson(outputJson.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RestfulServerPrintTicket.this, cRestfulBase.RequestResultStatus.Successful, ret);
                    }
                } else {
                    generateErrorPassThrough(response);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RestfulServerPrintTicket.this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            String message = e.toString();
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, message);
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RestfulServerPrintTicket.this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // Null means no body. All parameters are already in the path.
        return null;
    }

}
