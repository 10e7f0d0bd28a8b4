/*
 * Requests the ticket list for one table in one zone and returns the service's reply as a
 * SimpleResult via mRequestCallback. The constructor fixes the GET path and apiKey header from
 * modeFlag, zone and table. afterRun reads the body as a single JSON object, so the reply must fit
 * SimpleResult for the call to succeed.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetReceiptListByZoneTable extends RestfulServerRetryOnFailure {

    public String zoneId;
    public boolean modeFlag;
    public String tableId;

    /**
     * Arguments arrive as modeFlag, zoneId, tableId, and the path keeps that order after the
     * route. For example, true, Z2, 7 gives /receipts/gettickettablelistbyzonetable/S/Z2/7.
     */
    public RestfulServerGetReceiptListByZoneTable(boolean modeFlag,String zoneId, String tableId) {
        mRequestKind = RequestKind.GET;
        this.zoneId = zoneId;
        this.modeFlag = modeFlag;
        this.tableId = tableId;
        this.mTOKEN = null;
        this.mSERVER = "http://"+cCommon.URL;
        if (!this.modeFlag)
            this.mSERVICE = "/receipts/gettickettablelistbyzonetable/N/"+this.zoneId+"/"+this.tableId;
        else
            this.mSERVICE = "/receipts/gettickettablelistbyzonetable/S/"+this.zoneId+"/"+this.tableId;
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        mAdditionalHeaderParams = new HashMap<String,String>();
        mAdditionalHeaderParams.put("apiKey",cCommon.apiKey);
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    // An invalid response is passed on to generateErrorPassThrough, and this
                    // method adds no callback.
                    generateErrorPassThrough(response);
                } else {
                    // Parsing as JSONObject means a JSON array or plain-text body throws
                    // JSONException and is reported as Error.
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    Gson mB = new GsonBuilder().create();
                    SimpleResult sr = mB.fromJson(jsonObject.toString(), SimpleResult.class);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful,sr);
                }
            } catch (JSONException je) {
                // The exception text is logged only with extended logging on, and the callback
                // follows in every case.
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, je.toString());
                }
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
        else {
            // A null response is reported as Error with a null result.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
