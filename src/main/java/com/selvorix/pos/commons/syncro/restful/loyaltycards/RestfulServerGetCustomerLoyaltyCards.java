/*
 * Fetches all loyalty cards of one customer with a GET to /loyaltycardsforcustomer/{customerId}
 * and delivers them to mRequestCallback as a LoyaltyCard array. No body is sent. afterRun parses
 * the reply as a JSON array, so a reply of [] gives Successful with a zero-length array. A missing
 * reply or a parse error gives Error with null, and an invalid reply goes to
 * generateErrorPassThrough.
 */
package com.selvorix.pos.commons.syncro.restful.loyaltycards;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetCustomerLoyaltyCards extends cRestfulBase {

    public String customerId;

    public RestfulServerGetCustomerLoyaltyCards(String customerId) {
        super();
        mRequestKind = RequestKind.GET;

        this.customerId = customerId;

        this.mTOKEN = null;

        mSERVER = "http://" + cCommon.URL;
        // The id is appended as given; for id "42" the path is /loyaltycardsforcustomer/42, and a
        // null id becomes the text "null".
        mSERVICE = "/loyaltycardsforcustomer/" + this.customerId;
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = true;
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
        READ_TIMEOUT = 15000;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse result) {
        try {
            if (result != null) {
                if (!result.isValid()) {
                    generateErrorPassThrough(result);
                    return;
                }
                // A body that is an object rather than an array throws JSONException here and ends
                // in the Error callback.
                JSONArray arr = new JSONArray(result.getResponse());

                Gson gson = new GsonBuilder().create();
                cPersistLoyaltyCards.LoyaltyCard[] cards = gson.fromJson(arr.toString(), cPersistLoyaltyCards.LoyaltyCard[].class);

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, cards);
            } else {
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } catch (JSONException ex) {
            // Only JSONException is caught. The log line depends on extended logging, but the
            // Error callback is made either way.
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, ex.toString());
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
