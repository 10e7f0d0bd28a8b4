/*
 * Downloads the pending-ticket list for a terminal as a JSON array and delivers it through
 * mRequestCallback as a List of TicketPending. Unlike its neighbours it extends cRestfulBase
 * directly and sets CONNECT_TIMEOUT to 5000 itself. beforeRun stamps startTime, which afterRun
 * reads when extended logging is on. In that mode beforeRun must run before afterRun.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetReceiptListV2 extends cRestfulBase {

    public boolean modeFlag;
    public String terminalId;
    public Date startTime;

    public RestfulServerGetReceiptListV2(boolean modeFlag, String terminalId) {
        mRequestKind = RequestKind.GET;
        this.modeFlag = modeFlag;
        this.terminalId = terminalId;
        this.mTOKEN = null;
        this.mSERVER = "http://"+cCommon.URL;
        // false gives N and true gives S, so false, T1 yields /receipts/gettickettablelistv2/N/T1.
        if (!this.modeFlag)
            this.mSERVICE = "/receipts/gettickettablelistv2/N/"+this.terminalId;
        else
            this.mSERVICE = "/receipts/gettickettablelistv2/S/"+this.terminalId;
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        mAdditionalHeaderParams = new HashMap<String,String>();
        mAdditionalHeaderParams.put("apiKey",cCommon.apiKey);
        // Only this request sets CONNECT_TIMEOUT itself; the others keep whatever the base class
        // provides.
        CONNECT_TIMEOUT = 5000;

    }

    @Override
    public void beforeRun() {
        // startTime records the moment the request starts, for comparison with the time in
        // afterRun.
        Date fm = new Date();
        startTime = (Date)fm.clone();
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (psCommon.INSTANCE.isExtendedLog()) {
            Date current = new Date();
            long checkX1 = current.getTime();
            // startTime is null until beforeRun has run, so this read depends on that call order.
            long checkX2 = startTime.getTime();
        }
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    // Invalid responses go to generateErrorPassThrough, with no callback made
                    // here.
                    generateErrorPassThrough(response);
                } else {
                    // The body must be a JSON array. A JSON object or other text throws
                    // JSONException and leads to the Error callback.
                    JSONArray jsonObject = new JSONArray(response.getResponse());
                    Gson mB = new GsonBuilder().create();
                    TicketPending[] sp = mB.fromJson(jsonObject.toString(), TicketPending[].class);
                    // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList
                    // that receivers can grow or shrink. An empty array yields an empty list.
                    List<TicketPending> lst = new ArrayList<TicketPending>(Arrays.asList(sp));
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful,lst);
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
            // A null response is reported as Error with no list.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
