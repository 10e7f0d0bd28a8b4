/*
 * Builds a GET to the /iscore service and turns the reply into a SimpleResult for the caller. The
 * server is either a given name on port 8080 or cCommon.URL. The constructor fixes every request
 * setting, and beforeRun and setParams add nothing. afterRun hands an invalid response to
 * generateErrorPassThrough; otherwise it reports Successful or Error to mRequestCallback when one
 * is set.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetIsCore extends RestfulServerRetryOnFailure {
    public RestfulServerGetIsCore(String serverName) {
        this.mRequestKind = RequestKind.GET;

        this.mTOKEN = null;
        if (pBasics.isNotNullAndEmpty(serverName)) this.mSERVER = "http://" + serverName + ":" + "8080"; else this.mSERVER = "http://" + cCommon.URL;

        this.mSERVICE = "/iscore";
        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;

        this.mAdditionalHeaderParams = new HashMap<>();
        // The key is read from cCommon.apiKey when the object is built, so reassigning
        // cCommon.apiKey later does not change this map.
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }

    @Override
    public void beforeRun() {

    }
    @Override
    public JSONObject setParams() {
        return null;
    }
    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                // An invalid response stops here, so no Successful callback follows it.
                if (!httpResponse.isValid()) {
                    generateErrorPassThrough(httpResponse);
                    return;
                }

                // A body that is not a JSON object throws JSONException, which the catch below
                // turns into an Error callback with a null result.
                JSONObject obj = new JSONObject(httpResponse.getResponse());
                Gson gson = new GsonBuilder().create();
                SimpleResult realResponse = gson.fromJson(obj.toString(), SimpleResult.class);

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, realResponse);

            } catch (JSONException jpe) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, jpe.toString());

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
