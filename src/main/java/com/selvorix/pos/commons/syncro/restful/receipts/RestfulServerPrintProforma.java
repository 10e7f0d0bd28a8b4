/*
 * Sends a GET for the proforma of one receipt, named by series and number, with N or S in the path
 * chosen by the special flag. The constructor builds the whole request, and setParams supplies no
 * body. afterRun passes the outcome to mRequestCallback. A valid body becomes a SimpleResult with
 * Successful, and an invalid response goes to generateErrorPassThrough. A null response or a body
 * that fails JSON parsing yields Error with a null result.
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

public class RestfulServerPrintProforma extends RestfulServerRetryOnFailure {

    public String series;
    public String number;
    public boolean special;

    public RestfulServerPrintProforma(boolean special, String series, String number) {

        super();

        this.mRequestKind = cRestfulBase.RequestKind.GET;

        this.special = special;
        this.series = series;
        this.number = number;

        this.mTOKEN = null;
        // cCommon.URL is copied now, so later changes to it do not alter this request.
        this.mSERVER = "http://" + cCommon.URL;

        // Example: special true, series "C" and number "5" give "/receipts/ticketproforma/S/C/5".
        // Series and number are appended unencoded, in that order.
        if (this.special == false)
            this.mSERVICE = "/receipts/ticketproforma/N/" + this.series + "/" + this.number;
        else
            this.mSERVICE = "/receipts/ticketproforma/S/" + this.series + "/" + this.number;

        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<String, String>();
        // This replaces any header map from the base constructor, with apiKey as the single added
        // header.
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

    }

    @Override
    public void afterRun(cHttpResponse response) {

        try {

            if (response != null) {

                if (response.isValid()) {
                    // A body that is not a JSON object throws JSONException here and ends in the
                    // Error callback. Only JSONException is caught, so a Gson exception leaves
                    // afterRun.
                    JSONObject outputJson = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    SimpleResult ret = gson.fromJson(outputJson.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RestfulServerPrintProforma.this, cRestfulBase.RequestResultStatus.Successful, ret);
                    }
                } else {
                    generateErrorPassThrough(response);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RestfulServerPrintProforma.this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            String message = e.toString();
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, message);
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RestfulServerPrintProforma.this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // Null means no body. Series, number and the N/S choice travel only in the path.
        return null;
    }

}
