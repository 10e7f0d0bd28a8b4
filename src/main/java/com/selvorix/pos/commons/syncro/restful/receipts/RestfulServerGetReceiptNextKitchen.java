/*
 * Queries the receipts nextkitchen route and delivers the service's SimpleResult through
 * mRequestCallback. The constructor needs only modeFlag, which chooses the path's last segment,
 * plus the apiKey header. afterRun reports a parsed object as Successful and a missing or
 * unparsable reply as Error. Invalid responses go to generateErrorPassThrough.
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

public class RestfulServerGetReceiptNextKitchen extends RestfulServerRetryOnFailure {

    public boolean modeFlag;

    public RestfulServerGetReceiptNextKitchen(boolean modeFlag) {
        mRequestKind = RequestKind.GET;
        this.modeFlag = modeFlag;
        this.mTOKEN = null;
        this.mSERVER = "http://"+cCommon.URL;
        // With no other arguments, the request is one of two fixed paths: false gives
        // /receipts/nextkitchen/N and true gives /receipts/nextkitchen/S.
        if (!this.modeFlag)
            this.mSERVICE = "/receipts/nextkitchen/N";
        else
            this.mSERVICE = "/receipts/nextkitchen/S";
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
                    // An invalid response is passed to generateErrorPassThrough, and no callback
                    // is made here.
                    generateErrorPassThrough(response);
                } else {
                    // The body must parse as a JSON object, otherwise JSONException leads to the
                    // Error callback.
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    Gson mB = new GsonBuilder().create();
                    SimpleResult sr = mB.fromJson(jsonObject.toString(), SimpleResult.class);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful,sr);
                }
            } catch (JSONException je) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    // Extended logging controls only the log line, not the callback.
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
