/*
 * Fetches a company's loyalty card rules from the cloud setup server with a GET request and
 * reports them through the request callback. The constructor fills the base class's request
 * fields: kind, token, server and path. afterRun then uses Gson to turn the response's "data"
 * object into a LoyaltyCardsRules value. A server error (HTTP 500) whose body carries error 100
 * with code 113 is reported as Successful with a null result. Other non-valid responses go to
 * generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import java.net.HttpURLConnection;

public class cRestfulGetLoyaltyCardsRules extends cRestfulBase {

    /**
     * Read only while the constructor builds the path, so changing it afterwards leaves mSERVICE
     * unchanged.
     */
    public String companyId = "";

    public cRestfulGetLoyaltyCardsRules(String companyId) {
        mRequestKind = RequestKind.GET;
        this.companyId = companyId;

        // The session token is read once, when the object is built, so the request carries the
        // token current at construction rather than at execution.
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Example: companyId "42" gives "/loyaltyCardsRule/company/42". The id is appended
        // unencoded, and a null id becomes the text "null".
        mSERVICE = "/loyaltyCardsRule/company/" + this.companyId;

        mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject jObj = new JSONObject(httpResponse.getResponse());
                    // isNull is true both when "data" is absent and when it is JSON null. Either
                    // case reports Successful with an empty LoyaltyCardsRules instead of null.
                    if (!jObj.isNull("data")) {
                        JSONObject data = jObj.getJSONObject("data");
                        cPersistLoyaltyCards.LoyaltyCardsRules result = (new GsonBuilder().create()).fromJson(data.toString(), cPersistLoyaltyCards.LoyaltyCardsRules.class);
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cPersistLoyaltyCards.LoyaltyCardsRules());
                    }
                } else {
                    // Only a 500 response has its body inspected. The inner try swallows any parse
                    // failure, and the found flag then sends the response to
                    // generateErrorPassThrough.
                    if (httpResponse.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        boolean found = false;
                        try {
                            JSONObject jObj = new JSONObject(httpResponse.getResponse());
                            JSONObject data = jObj.getJSONObject("data");
                            cRestError result = (new GsonBuilder().create()).fromJson(data.toString(), cRestError.class);
                            // Only this exact pair counts as a successful outcome, with a null
                            // result, so callers must accept a null value under Successful status.
                            if (result.error == 100 && result.code == 113) {
                                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                                found = true;
                            }
                        } catch (Exception ignored) {}
                        if (!found) generateErrorPassThrough(httpResponse);
                    } else {
                        generateErrorPassThrough(httpResponse);
                    }
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
