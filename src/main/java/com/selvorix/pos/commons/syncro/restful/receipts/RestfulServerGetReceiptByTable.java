/*
 * Retrieves the receipt linked to a table as an sdTicket with a GET and uses the N or S path
 * segment to choose between normal and suspended receipts. The caller supplies the terminal and
 * table id. afterRun reports Successful with the parsed ticket, or Error with null when the
 * response is missing or is not a JSON object. Invalid responses go to generateErrorPassThrough.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetReceiptByTable extends RestfulServerRetryOnFailure {

    public boolean suspended;
    public String terminal;
    public String tableId;

    public RestfulServerGetReceiptByTable(boolean suspended, String terminal, String tableId) {
        super();
        mRequestKind = RequestKind.GET;

        this.suspended = suspended;
        this.terminal = terminal;
        this.tableId = tableId;

        this.mTOKEN = null;

        mSERVER = "http://" + cCommon.URL;
        // suspended false, terminal "T1" and table "5" give /receipts/getticketbytable/N/T1/5.
        if (!this.suspended)
            mSERVICE = "/receipts/getticketbytable/N/" + this.terminal + "/" + this.tableId;
        else
            mSERVICE = "/receipts/getticketbytable/S/" + this.terminal + "/" + this.tableId;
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
                // An empty or non-object body throws JSONException here, and the catch turns it
                // into Error.
                JSONObject obj = new JSONObject(result.getResponse());

                Gson gson = new GsonBuilder().create();
                // Parsed with a default Gson, as in the other receipt lookups.
                sdTicket ticket = gson.fromJson(obj.toString(), sdTicket.class);

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, ticket);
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
        // Returns null; the table id travels in the path.
        return null;
    }

}
