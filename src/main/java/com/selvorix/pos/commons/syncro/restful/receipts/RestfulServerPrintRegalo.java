/*
 * Sends a GET to the ticketregalo path for one receipt, named by series and number. N or S is
 * chosen from the special flag. The constructor fixes server, path and headers, and setParams adds
 * no body. afterRun turns a valid body into a SimpleResult reported as Successful to
 * mRequestCallback. It passes an invalid response to generateErrorPassThrough, and reports Error
 * with null for a null response or a JSON parse failure.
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

public class RestfulServerPrintRegalo extends RestfulServerRetryOnFailure {

    public String series;
    public String number;
    public boolean special;

    public RestfulServerPrintRegalo(boolean special, String series, String number) {

        super();

        this.mRequestKind = cRestfulBase.RequestKind.GET;

        this.special = special;
        this.series = series;
        this.number = number;

        this.mTOKEN = null;
        // The URL is read once at construction, so later changes to cCommon.URL do not apply here.
        this.mSERVER = "http://" + cCommon.URL;

        // Example: special true, series "R" and number "40" give "/receipts/ticketregalo/S/R/40".
        // Values are concatenated unencoded, so a slash inside one adds a path segment.
        if (this.special == false)
            this.mSERVICE = "/receipts/ticketregalo/N/" + this.series + "/" + this.number;
        else
            this.mSERVICE = "/receipts/ticketregalo/S/" + this.series + "/" + this.number;

        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<String, String>();
        // This replaces any header map the base constructor set, and apiKey is the only extra
        // header.
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

    }

    @Override
    public void afterRun(cHttpResponse response) {

        try {

            if (response != null) {

                if (response.isValid()) {
                    // A non-object body throws JSONException here and leads to the Error callback.
                    // Only JSONException is caught, so a Gson exception propagates.
                    JSONObject outputJson = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    SimpleResult ret = gson.fromJson(outputJson.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RestfulServerPrintRegalo.this, cRestfulBase.RequestResultStatus.Successful, ret);
                    }
                } else {
                    generateErrorPassThrough(response);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RestfulServerPrintRegalo.this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            String message = e.toString();
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, message);
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RestfulServerPrintRegalo.this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // Returning null leaves the request without a body.
        return null;
    }

}
