/*
 * Fetches one receipt from the cloud receipt server by fiscal series and fiscal number, and hands
 * it to the request callback as a Ticket. The constructor builds the GET path and sets the
 * timeouts. beforeRun attaches the session token just before the call. afterRun turns the JSON
 * "data" object into the Ticket, or reports an error.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.ticket.Ticket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class cRestfulGetReceiptByFiscalNumber extends cRestfulBase {
    public String fiscalSeries;
    public String fiscalNumber;

    public cRestfulGetReceiptByFiscalNumber(String fiscalSeries,String fiscalNumber) {
        super();

        this.mRequestKind=RequestKind.GET;
        this.fiscalSeries = fiscalSeries;
        this.fiscalNumber=fiscalNumber;

        this.mSERVER= cCloudServices.getCloudReceiptServer();
        // Both parts are joined as given, so series "A" and number "12" give
        // "/invoice/numberFiscal/A/12". A null part becomes the text "null" in the path.
        this.mSERVICE="/invoice/numberFiscal/"+this.fiscalSeries+"/"+this.fiscalNumber;

        this.setReturnInMainThread(true);

        CONNECT_TIMEOUT=30000;
        READ_TIMEOUT=30000;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
        // Reading the token here, and not in the constructor, picks up the session token that is
        // current when the request actually runs.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                // On an invalid response the base-class pass-through handles the error, and this
                // method returns without calling the callback itself.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }
                // The body's "data" member must be a JSON object. If it is missing or of another
                // type, the JSONException goes to the catch below.
                JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                Gson gson = new GsonBuilder().create();
                Ticket item=gson.fromJson(data.toString(),Ticket.class);
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
                return;
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,ex);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
