/*
 * Asks the server for the next ticket of one receipt series. The request is a GET, and its path
 * carries N or S depending on the special flag. The constructor fixes the server, path and
 * headers. afterRun turns a valid response into a SimpleResult and reports Successful to
 * mRequestCallback. It hands an invalid response to generateErrorPassThrough, and reports Error
 * with a null result when the response is null or its body fails JSON parsing.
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

public class RestfulServerGetReceiptNextTicket extends RestfulServerRetryOnFailure {

    public String series;
    public boolean special;

    public RestfulServerGetReceiptNextTicket (boolean special, String series) {

        super();

        this.mRequestKind = cRestfulBase.RequestKind.GET;

        this.series = series;
        this.special = special;

        this.mTOKEN = null;
        // cCommon.URL is read once here, so changing the URL after construction does not affect
        // this request.
        this.mSERVER = "http://" +  cCommon.URL;

        // Example: special true with series "A" gives "/receipts/nextticket/S/A", and false gives
        // ".../N/A". The series is appended unencoded, so a null series becomes the text null.
        if (this.special == false)
            this.mSERVICE = "/receipts/nextticket/N/" + this.series;
        else
            this.mSERVICE = "/receipts/nextticket/S/" + this.series;

        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        // A fresh map replaces any header map the base constructor left, and it holds only the
        // apiKey header.
        this.mAdditionalHeaderParams = new HashMap<String, String>();
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

    }

    @Override
    public void afterRun(cHttpResponse response) {

        try {

            if (response != null) {

                if (response.isValid()) {
                    // Parsing into JSONObject first means a body that is not a JSON object throws
                    // JSONException and ends in the Error callback. Only JSONException is caught,
                    // so an exception from Gson leaves afterRun.
                    JSONObject outputJson = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    SimpleResult ret = gson.fromJson(outputJson.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RestfulServerGetReceiptNextTicket.this, cRestfulBase.RequestResultStatus.Successful, ret);
                    }
                } else {
                    generateErrorPassThrough(response);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RestfulServerGetReceiptNextTicket.this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            String message = e.toString();
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, message);
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RestfulServerGetReceiptNextTicket.this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // Null means the GET carries no body parameters.
        return null;
    }

}
