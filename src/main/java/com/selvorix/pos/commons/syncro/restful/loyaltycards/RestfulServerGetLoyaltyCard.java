/*
 * Looks up one loyalty card by its code for this terminal with a GET and passes the parsed
 * LoyaltyCard to mRequestCallback. The terminal is read from fpConfigData when the request is
 * built and, together with the card code, forms the path. afterRun checks that the response is
 * valid, parses one JSON object and reports Successful with the card. It reports Error with null
 * when there is no response or the body cannot be parsed.
 */
package com.selvorix.pos.commons.syncro.restful.loyaltycards;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetLoyaltyCard extends cRestfulBase {

    public String cardCode;
    public String terminal;

    public RestfulServerGetLoyaltyCard(String cardCode) {
        super();
        mRequestKind = RequestKind.GET;

        this.terminal = fpConfigData.getTerminal();
        this.cardCode = cardCode;

        this.mTOKEN = null;

        mSERVER = "http://" + cCommon.URL;
        // Terminal "T1" and code "ABC" give /loyaltycards/T1/ABC; a null value is written into the
        // path as the text "null".
        mSERVICE = "/loyaltycards/" + this.terminal + "/" + this.cardCode;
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
                    // The return keeps an invalid response from being parsed;
                    // generateErrorPassThrough handles it instead.
                    generateErrorPassThrough(result);
                    return;
                }
                JSONObject obj = new JSONObject(result.getResponse());

                Gson gson = new GsonBuilder().create();
                cPersistLoyaltyCards.LoyaltyCard card = gson.fromJson(obj.toString(), cPersistLoyaltyCards.LoyaltyCard.class);

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, card);
            } else {
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } catch (JSONException ex) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, ex.toString());
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // Returns null because this request has no body; all its data is in the path.
        return null;
    }

}
