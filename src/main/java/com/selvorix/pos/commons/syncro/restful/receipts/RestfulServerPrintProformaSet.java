/*
 * Sends a GET to the proformaprinted path for one receipt, named by series and number, together
 * with a counter value. N or S is chosen from the special flag. All request data sits in the path,
 * so setParams returns null. afterRun reports to mRequestCallback: Successful with a SimpleResult
 * from a valid body, generateErrorPassThrough for an invalid response, and Error with null for a
 * null response or a JSONException.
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

public class RestfulServerPrintProformaSet extends RestfulServerRetryOnFailure {

    public String series;
    public String number;
    /**
     * The counter is kept as a String and placed in the path as given, with no numeric check.
     */
    public String counter;
    public boolean special;

    public RestfulServerPrintProformaSet(boolean special, String series, String number, String counter) {

        super();

        this.mRequestKind = cRestfulBase.RequestKind.GET;

        this.special = special;
        this.series = series;
        this.number = number;
        this.counter = counter;

        this.mTOKEN = null;
        // The server address is fixed from cCommon.URL when the object is built.
        this.mSERVER = "http://" + cCommon.URL;

        // Example: special false, series "A", number "12" and counter "2" give
        // "/receipts/proformaprinted/N/A/12/2". No value is encoded, so a null becomes the text
        // null.
        if (this.special == false)
            this.mSERVICE = "/receipts/proformaprinted/N/" + this.series + "/" + this.number + "/" + this.counter;
        else
            this.mSERVICE = "/receipts/proformaprinted/S/" + this.series + "/" + this.number + "/" + this.counter;

        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<String, String>();
        // A fresh map replaces any header map from the base constructor and holds only apiKey.
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

    }

    @Override
    public void afterRun(cHttpResponse response) {

        try {

            if (response != null) {

                if (response.isValid()) {
                    // A body that is not a JSON object throws JSONException here and results in
                    // the Error callback. Gson exceptions are not caught by this block.
                    JSONObject outputJson = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    SimpleResult ret = gson.fromJson(outputJson.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RestfulServerPrintProformaSet.this, cRestfulBase.RequestResultStatus.Successful, ret);
                    }
                } else {
                    generateErrorPassThrough(response);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RestfulServerPrintProformaSet.this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            String message = e.toString();
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, message);
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RestfulServerPrintProformaSet.this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // No body is sent, because every parameter is already in the path.
        return null;
    }

}
