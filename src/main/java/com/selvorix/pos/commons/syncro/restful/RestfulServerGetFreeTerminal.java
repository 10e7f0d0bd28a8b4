/*
 * Sends a GET to the freeterminal path for a terminal and code supplied by the caller, optionally
 * to an explicit host, with the apiKey header. afterRun maps a JSON-object reply to a SimpleResult
 * and reports it to mRequestCallback as Successful. A null response or a non-object body is
 * reported as Error with null. A response failing isValid goes to generateErrorPassThrough.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetFreeTerminal extends cRestfulBase {
    /**
     * Unlike the other requests, this field is not read from fpConfigData; the constructor takes
     * it from its argument.
     */
    public String terminal;
    public String code;

    public RestfulServerGetFreeTerminal(String host, String Terminal, String Code) {
        super();

        mRequestKind = cRestfulBase.RequestKind.GET;
        // Both fields must be assigned before mSERVICE is built from them below.
        terminal = Terminal;
        code = Code;

        mTOKEN = null;

        if(pBasics.isNotNullAndEmpty(host)){
            mSERVER = "http://" + host + ":8080";
        } else {
            mSERVER = "http://" + cCommon.URL;
        }

        // Terminal "T2" and code "C1" give "/freeterminal/T2/C1"; null arguments would appear as
        // "null" segments.
        mSERVICE = "/freeterminal/" + terminal + "/" + code;
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = false;

        mAdditionalHeaderParams = new HashMap();
        // No READ_TIMEOUT is assigned here, so this request keeps whatever value the base class
        // holds.
        mAdditionalHeaderParams.put("apiKey",cCommon.apiKey);
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // All inputs travel in the path, so no JSON parameters are supplied.
        return null;
    }

    @Override
    public void afterRun(cHttpResponse oData) {
        SimpleResult result = null;

        if (oData != null) {
            try {
                if (!oData.isValid()) {
                    generateErrorPassThrough (oData);
                    return;
                }

                // A body that is not a JSON object throws JSONException and is reported as Error.
                JSONObject jObject = new JSONObject(oData.getResponse());
                result  = new GsonBuilder().create().fromJson(jObject.toString(), SimpleResult.class);

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, result);
            } catch (JSONException err) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, err.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
        }
    }
}
