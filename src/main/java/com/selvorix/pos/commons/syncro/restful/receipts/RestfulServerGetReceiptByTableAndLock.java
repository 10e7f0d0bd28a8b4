/*
 * Asks the receipts service for a ticket at a given terminal, session, table and ticket number,
 * sending a lock token, and hands the parsed reply to mRequestCallback. The constructor builds the
 * whole GET request once from its arguments: path, apiKey header and inherited flags. Changing the
 * public fields afterwards does not alter mSERVICE. afterRun then turns the reply into either a
 * SimpleResult or an sdTicket.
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

public class RestfulServerGetReceiptByTableAndLock extends RestfulServerRetryOnFailure {

    public boolean modeFlag;
    public String terminalId;
    public String sessionId;
    public String tableId;
    public String ticketNumber;
    public String lockToken;

    public RestfulServerGetReceiptByTableAndLock(boolean modeFlag,String terminalId,String sessionId,String tableId,String ticketNumber,String lockToken) {
        mRequestKind = RequestKind.GET;
        this.modeFlag = modeFlag;
        this.terminalId = terminalId;
        this.sessionId = sessionId;
        this.tableId = tableId;
        this.ticketNumber = ticketNumber;
        this.lockToken = lockToken;
        this.mTOKEN = null;
        this.mSERVER = "http://"+cCommon.URL;
        // modeFlag picks the segment right after the route: false gives N, true gives S. For
        // example, false, T1, S9, 12, 345, L7 yields
        // /receipts/getticketbytableandlock/N/T1/S9/12/345/L7. The six values are joined
        // unchanged, so a null argument appears as the text null.
        if (!this.modeFlag)
            this.mSERVICE = "/receipts/getticketbytableandlock/N/"+this.terminalId+"/"+this.sessionId+"/"+this.tableId+"/"+this.ticketNumber+"/"+this.lockToken;
        else
            this.mSERVICE = "/receipts/getticketbytableandlock/S/"+this.terminalId+"/"+this.sessionId+"/"+this.tableId+"/"+this.ticketNumber+"/"+this.lockToken;
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        mAdditionalHeaderParams = new HashMap<String,String>();
        // The key is read from cCommon.apiKey when the object is constructed, not when the request
        // runs.
        mAdditionalHeaderParams.put("apiKey",cCommon.apiKey);
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                // An invalid response goes to generateErrorPassThrough, and this method makes no
                // callback of its own in that case.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                } else {
                    // A body that pBasics.isNotNullAndEmpty rejects is reported as Error with a
                    // null result.
                    if (pBasics.isNotNullAndEmpty(response.getResponse())) {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        Gson mB = new GsonBuilder().create();
                        // The reply type is chosen by a plain substring test on the raw text
                        // rather than a key lookup. Any body containing resultText is read as a
                        // SimpleResult, and any other as an sdTicket. Both are reported as
                        // Successful.
                        if (response.getResponse().contains("resultText")) {
                            SimpleResult sr = mB.fromJson(jsonObject.toString(), SimpleResult.class);
                            if (mRequestCallback != null)
                                mRequestCallback.onFinished(this, RequestResultStatus.Successful, sr);
                        } else {
                            sdTicket sp = mB.fromJson(jsonObject.toString(), sdTicket.class);
                            if (mRequestCallback != null)
                                mRequestCallback.onFinished(this, RequestResultStatus.Successful, sp);
                        }
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                    }
                }
            } catch (JSONException je) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, je.toString());
                }
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
        else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
