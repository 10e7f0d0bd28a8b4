/*
 * Sends a POST request to the "/show" service of the given server and reports the parsed reply to
 * the registered callback. The constructor fixes the request kind and path, and BeforeRun clears
 * the token before each run. AfterRun parses a valid reply into a cResponse with org.json and
 * Gson. Errors go to the callback when one is set.
 */
package com.selvorix.pos.exporters.seconddisplay.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.seconddisplay.structs.cResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulShowDisplay extends cRestfulBase {
    public cRestfulShowDisplay(String SERVER) {
        mRequestKind = cRestfulBase.RequestKind.POST;
        mSERVER = SERVER;
        mSERVICE = "/show";
        mSUFIX = "";
    }

    @Override
    public void BeforeRun() {
        setTOKEN(null);
    }

    @Override
    public void AfterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            if (httpResponse.isValid()) {
                try {
                    // Parsing with JSONObject first means a malformed body raises JSONException,
                    // which is caught below, before Gson sees the text.
                    JSONObject newObj = new JSONObject(httpResponse.getResponse());

                    cResponse mResponse = new GsonBuilder().create().fromJson(newObj.toString(), cResponse.class);

                    // Only Code 200 counts as success; any other code reports Error with no
                    // response object.
                    if (mResponse.Code.intValue() == 200) {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(cRestfulBase.RequestResultStatus.Succesful, mResponse);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(cRestfulBase.RequestResultStatus.Error, null);
                    }
                } catch (JSONException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, e.toString());
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(cRestfulBase.RequestResultStatus.Error, null);
                }
            } else {
                // A non-valid HTTP status goes to the base class's pass-through handling instead
                // of to the callback here.
                generateErrorPassThrough(httpResponse);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(cRestfulBase.RequestResultStatus.Error, null);
        }
    }

    /**
     * Returns null, so no JSONObject parameters are built for this request.
     */
    @Override
    public JSONObject SetParams() {
        return null;
    }
}
