/*
 * Sends this terminal's info to the server with a POST to /terminal/set and returns the server's
 * SimpleResult through the callback. setParams builds the request body from the terminal info, and
 * afterRun maps the response. An invalid reply goes through the base's error pass-through, while a
 * null response or any exception during parsing gives an Error status with a null value. Unlike
 * the zone requests, this one sets mReturnInMainThread.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.cTerminalInfo;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerSetTerminal extends cRestfulBase {
    public cTerminalInfo.cTerminalInfoAuto terminalInfo;

    public RestfulServerSetTerminal(cTerminalInfo.cTerminalInfoAuto terminalInfo) {
        super();

        mRequestKind = RequestKind.POST;

        this.terminalInfo = terminalInfo;

        mTOKEN = null;
        mSERVER = "http://" + cCommon.URL;
        mSERVICE = "/terminal/set";

        mENCAPSULATE_DATA = false;
        mReturnInMainThread = true;

        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }

    @Override
    public JSONObject setParams() {
        // Serializes with the shared GsonFactory settings, then reparses the result into a
        // JSONObject, because setParams must return that type. If the JSON does not parse, the
        // stack trace is printed and null is returned as the body.
        String requestData = GsonFactory.createGson().toJson(this.terminalInfo, cTerminalInfo.cTerminalInfoAuto.class);

        try {
            return new JSONObject(requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (!httpResponse.isValid()) {
                    this.generateErrorPassThrough(httpResponse);
                    return;
                }

                JSONObject jsonRoot = new JSONObject(httpResponse.getResponse());

                Gson gson = new GsonBuilder().create();
                SimpleResult result = gson.fromJson(jsonRoot.toString(), SimpleResult.class);

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }
}
