/*
 * POSTs an empty body to "/endSync" without a token and reports the result. A valid status whose
 * JSON object maps to a cResponse with Code 200 gives Succesful with that cResponse; any other
 * Code, a parse failure or a null response gives Error with null, and a rejected HTTP status goes
 * through generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulEndSync extends cRestfulBase {

    public cRestfulEndSync() {
        mRequestKind = RequestKind.POST;
        // The address is read once here, so a later change to it is not seen by an existing
        // instance.
        mSERVER = cKdsCommon.getServerAddress();
        mSERVICE = "/endSync";
        mSUFIX = "";
    }

    @Override
    public void AfterRun(cHttpResponse response) {
        if (response != null) {
            try {

                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                // The body has to be a JSON object; an array or plain text throws JSONException
                // and lands in the catch.
                JSONObject jsonObject = new JSONObject(response.getResponse());
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();

                cResponse cResponse = gson.fromJson(jsonObject.toString(), cResponse.class);

                // Code is tested for null first, so a reply without a Code field counts as Error.
                if (cResponse.Code != null && cResponse.Code == 200) {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Succesful, cResponse);
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
        else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }

    }

    @Override
    public void BeforeRun() {
        // A null token keeps cHttpRequest from adding an Authorization header.
        setTOKEN(null);
    }

    @Override
    public JSONObject SetParams() {
        return null;
    }
}
