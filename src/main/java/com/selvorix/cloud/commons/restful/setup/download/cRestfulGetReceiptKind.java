/*
 * Fetches one receipt kind by its id from the cloud setup server and gives it to the request
 * callback as a cReceiptKind. The constructor places the id in a "/ticketKind/" path. afterRun
 * maps the response's "data" object with Gson, or substitutes an empty cReceiptKind when "data" is
 * missing or null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cReceiptKind;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetReceiptKind extends cRestfulBase {
    public String ticketKindId;

    /**
     * A ticketKindId of "5" produces "/ticketKind/5". The session token and setup server are read
     * once, here.
     */
    public cRestfulGetReceiptKind(final String ticketKindId) {
        this.mRequestKind = RequestKind.GET;
        this.ticketKindId = ticketKindId;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/ticketKind/" + this.ticketKindId;
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse cHttpResponse) {
        // A null response cannot be parsed, so it is reported straight away as Error with a null
        // result.
        if (cHttpResponse != null) {
            try {
                if (cHttpResponse.isValid()) {
                    JSONObject jsonObject = new JSONObject(cHttpResponse.getResponse());
                    JSONObject jsonData = null;
                    if ( !jsonObject.isNull("data")) {
                        jsonData = jsonObject.getJSONObject("data");
                        GsonBuilder gsonbuilder = new GsonBuilder();
                        Gson gson = gsonbuilder.create();
                        cReceiptKind cResult = gson.fromJson(jsonData.toString(), cReceiptKind.class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResult);
                        return;
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cReceiptKind());
                    }
                } else {
                    generateErrorPassThrough(cHttpResponse);
                }
            } catch (final JSONException jsonException) {
                // org.json throws this when the body is not JSON or "data" is not an object. The
                // error is logged only with extended logging on.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, jsonException.toString());

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public void beforeRun() {

    }

    /**
     * The GET carries no body, so no parameters are built and the id travels only in the path.
     */
    @Override
    public JSONObject setParams() {
        return null;
    }
}
