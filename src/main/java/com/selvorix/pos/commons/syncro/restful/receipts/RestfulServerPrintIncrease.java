/*
 * Sends a GET asking the server to increase the print counter of one receipt, named by series and
 * number. N or S in the path comes from the special flag. The whole request is fixed in the
 * constructor, and setParams adds no body. afterRun maps the reply to mRequestCallback. A valid
 * body becomes a SimpleResult with Successful, and an invalid response goes to
 * generateErrorPassThrough. A null response or an unparsable body gives Error with null.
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

public class RestfulServerPrintIncrease extends RestfulServerRetryOnFailure {

    public String series;
    public String number;
    public boolean special;

    public RestfulServerPrintIncrease(boolean special, String series, String number) {

        super();

        this.mRequestKind = cRestfulBase.RequestKind.GET;

        this.special = special;
        this.series = series;
        this.number = number;

        this.mTOKEN = null;
        // The URL is read at construction, so later changes to cCommon.URL do not reach this
        // instance.
        this.mSERVER = "http://" +  cCommon.URL;

        // Example: special false, series "B" and number "17" give
        // "/receipts/increaseprintcounter/N/B/17". Values are joined unencoded, so a slash inside
        // series or number adds a path segment.
        if (this.special == false)
            this.mSERVICE = "/receipts/increaseprintcounter/N/" + this.series + "/" + this.number;
        else
            this.mSERVICE = "/receipts/increaseprintcounter/S/" + this.series + "/" + this.number;

        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        // This replaces any header map from the base constructor, and apiKey is the only extra
        // header.
        this.mAdditionalHeaderParams = new HashMap<String, String>();
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

    }

    @Override
    public void afterRun(cHttpResponse response) {

        try {

            if (response != null) {

                if (response.isValid()) {
                    // A body that is not a JSON object fails here with JSONException and leads to
                    // the Error callback. A Gson exception is not caught by this block.
                    JSONObject outputJson = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    SimpleResult ret = gson.fromJson(outputJson.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RestfulServerPrintIncrease.this, cRestfulBase.RequestResultStatus.Successful, ret);
                    }
                } else {
                    generateErrorPassThrough(response);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RestfulServerPrintIncrease.this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            String message = e.toString();
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, message);
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RestfulServerPrintIncrease.this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // No body is supplied, so everything the server needs travels in the path.
        return null;
    }

}
