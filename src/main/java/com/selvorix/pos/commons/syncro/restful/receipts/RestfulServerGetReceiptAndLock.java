/*
 * Fetches a receipt from the getticketandlock endpoint with a GET whose path also names the shop,
 * series and user, and reports one of two payload types. afterRun first checks that the response
 * is valid and not empty. It then uses the body text to decide whether it holds a SimpleResult or
 * an sdTicket. Both outcomes are reported as Successful, so the callback must check the payload's
 * type to tell them apart. A missing or empty body, or a JSON error, gives Error with null.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetReceiptAndLock extends RestfulServerRetryOnFailure {

    public boolean suspended;
    public String terminal;
    public String ticketSeries;
    public String ticketNumber;
    public String shopId;
    public String userId;

    public RestfulServerGetReceiptAndLock(boolean suspended, String terminal, String shopId, String ticketSeries, String ticketNumber, String userId) {
        super();
        mRequestKind = RequestKind.GET;

        this.suspended = suspended;
        this.terminal = terminal;
        this.shopId = shopId;
        this.ticketSeries = ticketSeries;
        this.ticketNumber = ticketNumber;
        this.userId = userId;

        this.mTOKEN = null;

        mSERVER = "http://" + cCommon.URL;
        // The segments always follow this order: N or S, terminal, shop, series, number, user,
        // e.g. /receipts/getticketandlock/N/T1/S1/A/42/U7. The constructor takes shopId before
        // ticketSeries to match, so swapped arguments shift segments silently.
        if (!this.suspended)
            mSERVICE = "/receipts/getticketandlock/N/" + this.terminal + "/" + this.shopId + "/" + this.ticketSeries + "/" + this.ticketNumber + "/" + this.userId;
        else
            mSERVICE = "/receipts/getticketandlock/S/" + this.terminal + "/" + this.shopId + "/" + this.ticketSeries + "/" + this.ticketNumber + "/" + this.userId;
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = true;
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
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
                // An empty body is reported as Error here, so it never reaches JSONObject, which
                // would throw on it.
                if (pBasics.isNotNullAndEmpty(result.getResponse())) {
                    JSONObject obj = new JSONObject(result.getResponse());

                    Gson gson = new GsonBuilder().create();
                    // A response carrying "resultText" is a SimpleResult instead of a ticket
                    if (result.getResponse().contains("resultText")) {
                        // This branch is chosen by a plain substring match on the raw body, so
                        // that text anywhere in it, even inside a value, selects SimpleResult.
                        SimpleResult simpleResult = gson.fromJson(obj.toString(), SimpleResult.class);

                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, simpleResult);
                    } else {
                        // Any body without that text is read as a ticket.
                        sdTicket ticket = gson.fromJson(obj.toString(), sdTicket.class);

                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, ticket);
                    }
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            } else {
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } catch (JSONException ex) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, ex.toString());
            // Only a JSONException from parsing reaches this catch; it reports Error with null,
            // just like the empty-body case.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
