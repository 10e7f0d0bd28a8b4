/*
 * Sends a GET built from a series and a language to the ticketlanguage path. Unlike the other
 * receipt requests, it has no N/S segment, and it sends no body. afterRun reports to
 * mRequestCallback: Successful with a SimpleResult parsed from a valid body,
 * generateErrorPassThrough for an invalid response, and Error with null for a null response or a
 * JSONException.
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

public class RestfulServerPrintLanguage extends RestfulServerRetryOnFailure {

    public String series;
    public String language;

    public RestfulServerPrintLanguage(String series, String language) {

        super();

        this.mRequestKind = cRestfulBase.RequestKind.GET;

        this.series = series;
        this.language = language;

        this.mTOKEN = null;
        // The server address is taken from cCommon.URL at construction time only.
        this.mSERVER = "http://" + cCommon.URL;

        // Example: series "A" and language "en" give "/receipts/ticketlanguage/A/en". The order is
        // series then language, and neither value is encoded.
        this.mSERVICE = "/receipts/ticketlanguage/" + this.series + "/" + this.language;

        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<String, String>();
        // A new map replaces any headers set by the base constructor and carries only apiKey.
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

    }

    @Override
    public void afterRun(cHttpResponse response) {

        try {

            if (response != null) {

                if (response.isValid()) {
                    // Only JSONException is caught below, so a Gson failure during mapping
                    // propagates out of afterRun.
                    JSONObject outputJson = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    SimpleResult ret = gson.fromJson(outputJson.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RestfulServerPrintLanguage.this, cRestfulBase.RequestResultStatus.Successful, ret);
                    }
                } else {
                    generateErrorPassThrough(response);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RestfulServerPrintLanguage.this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            String message = e.toString();
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, message);
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RestfulServerPrintLanguage.this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // Returning null leaves the GET without a body.
        return null;
    }

}
