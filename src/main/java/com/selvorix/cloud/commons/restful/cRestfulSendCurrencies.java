/*
 * POSTs a list of currencies to the reporting server. The list arrives as a JSON text, and
 * setParams parses it as an array, which is the only body type in this group that is not an
 * object. afterRun reports success with no payload and uses the shared error handling for invalid,
 * failing or missing replies.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class cRestfulSendCurrencies extends cRestfulBase {

    public String companyId;
    public String currenciesJson;

    public cRestfulSendCurrencies(String companyId, String jsonString) {
        this.companyId = companyId;
        // POST is set explicitly here, while most of the other send requests in this group leave
        // the kind to cRestfulBase.
        this.mRequestKind = RequestKind.POST;
        this.currenciesJson = jsonString;
        mSERVER = cCloudServices.getCloudReportingServer();
        mSERVICE = "/currencies";
        this.setReturnInMainThread(false);
        CONNECT_TIMEOUT = 30000;
        READ_TIMEOUT = 30000;
    }

    @Override
    public JSONArray setParams() {
        try {
            // The text must be a JSON array, such as "[{...},{...}]". A single object such as
            // "{...}" throws JSONException, and the body becomes null after the stack trace is
            // printed.
            return new JSONArray(currenciesJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void beforeRun() {
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse mResponse) {
        if (mResponse != null) {
            try {
                if (mResponse.isValid()) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                } else {
                    // An invalid reply goes to generateErrorPassThrough instead of a direct
                    // callback.
                    generateErrorPassThrough(mResponse);
                }
            } catch (Exception e) {
                // The exception itself becomes the Error payload, while a null response gives a
                // localized message.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE") );
        }
    }
}
