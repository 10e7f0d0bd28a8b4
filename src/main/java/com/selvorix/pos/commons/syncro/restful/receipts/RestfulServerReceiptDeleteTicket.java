/*
 * Builds a DELETE request that removes one receipt ticket on the server and reports the outcome to
 * the registered callback. The constructor fixes the request kind, target URL and apiKey header,
 * and setParams supplies no JSON parameters. When the reply arrives, afterRun parses it into a
 * SimpleResult. Invalid replies go to generateErrorPassThrough, while a null reply or a parse
 * failure ends as Error with a null result.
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

import org.json.JSONObject;

public class RestfulServerReceiptDeleteTicket extends RestfulServerRetryOnFailure {

    public String shopId;
    public String terminalId;
    public String ticketYear;
    public String ticketSerie;
    public String ticketNumber;
    public String ticketPart;
    public String ticketSuffix;

    public RestfulServerReceiptDeleteTicket(String shopId, String terminalId, String ticketYear,
                                            String ticketSerie, String ticketNumber, String ticketPart,
                                            String ticketSuffix) {
        super();

        mRequestKind = cRestfulBase.RequestKind.DELETE;


        this.shopId = shopId;
        this.terminalId = terminalId;
        this.ticketYear = ticketYear;
        this.ticketSerie = ticketSerie;
        this.ticketNumber = ticketNumber;
        this.ticketPart = ticketPart;
        this.ticketSuffix = ticketSuffix;

        this.mTOKEN = null;

        this.mSERVER = "http://" + cCommon.URL;
        // The seven values are joined in this order without URL encoding, so a value containing
        // "/" adds a path segment and a null field becomes the text "null"; shop "S1", terminal
        // "T2" and the rest "A","B","C","D","E" give "/receipts/deleteticket/S1/T2/A/B/C/D/E".
        this.mSERVICE = "/receipts/deleteticket/" + shopId + "/" + terminalId + "/" + ticketYear + "/" + ticketSerie + "/" + ticketNumber + "/" + ticketPart + "/" + ticketSuffix;

        this.mENCAPSULATE_DATA = false;

        this.mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<>();
        // mTOKEN is null, so this header is the only credential the request carries.
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse responseText) {
        if (responseText!=null){
            try {
                // An invalid response is not parsed; generateErrorPassThrough decides what the
                // callback receives, and the return stops a second callback.
                if (!responseText.isValid()) {
                    generateErrorPassThrough(responseText);
                    return;
                }
                // The body must be a JSON object; text or an array throws here and ends as Error
                // in the catch below.
                JSONObject json = new JSONObject(responseText.getResponse());
                Gson gson = new GsonBuilder().create();
                SimpleResult res = gson.fromJson(json.toString(), SimpleResult.class);
                // Success means only that the reply parsed; whether the ticket was deleted must be
                // read from the SimpleResult.
                if (mRequestCallback != null) mRequestCallback.onFinished(this,cRestfulBase.RequestResultStatus.Successful, res);
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this,cRestfulBase.RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this,cRestfulBase.RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // Returning null means no JSON parameters, since the path alone identifies the ticket.
        return null;
    }
}
