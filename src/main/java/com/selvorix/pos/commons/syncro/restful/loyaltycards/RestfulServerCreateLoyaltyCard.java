/*
 * Sends a loyalty card to the server as a POST to /loyaltycards and passes the card the server
 * returns to mRequestCallback. The constructor fixes the endpoint, headers and timeout. setParams
 * turns the card into the JSON body. afterRun parses the reply into a LoyaltyCard and reports
 * Successful with it, or Error with null.
 */
package com.selvorix.pos.commons.syncro.restful.loyaltycards;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerCreateLoyaltyCard extends cRestfulBase {

    public cPersistLoyaltyCards.LoyaltyCard loyaltyCard;
    public String terminal;

    public RestfulServerCreateLoyaltyCard(cPersistLoyaltyCards.LoyaltyCard loyaltyCard) {
        super();
        mRequestKind = RequestKind.POST;

        // Read once from fpConfigData when the request is built; it is stored but not sent, in
        // either the path or the body.
        this.terminal = fpConfigData.getTerminal();
        this.loyaltyCard = loyaltyCard;
        // No token is set; instead the request carries cCommon.apiKey in an apiKey header.
        this.mTOKEN = null;

        mSERVER = "http://" + cCommon.URL;
        mSERVICE = "/loyaltycards";
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = true;
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

        // Twice the 15000 used by the GET requests in this package.
        READ_TIMEOUT = 30000;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse result) {
        if (result != null) {
            try {
                if (!result.isValid()) {
                    generateErrorPassThrough(result);
                    return;
                }
                // Parsing into a JSONObject first means a body that is not a JSON object fails
                // here, lands in the catch and is reported as Error.
                JSONObject obj = new JSONObject(result.getResponse());

                Gson gson = new GsonBuilder().create();
                cPersistLoyaltyCards.LoyaltyCard card = gson.fromJson(obj.toString(), cPersistLoyaltyCards.LoyaltyCard.class);

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, card);
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, ex.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }

    }

    @Override
    public JSONObject setParams() {
        // The card is written with GsonFactory's Gson, but afterRun reads the reply with a default
        // GsonBuilder instance, so any settings GsonFactory applies affect only the outgoing body.
        String json = GsonFactory.createGson().toJson(this.loyaltyCard, cPersistLoyaltyCards.LoyaltyCard.class);

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // If the serialized card cannot be re-parsed as a JSONObject, setParams returns null.
            e.printStackTrace();
        }
        return null;
    }



}
