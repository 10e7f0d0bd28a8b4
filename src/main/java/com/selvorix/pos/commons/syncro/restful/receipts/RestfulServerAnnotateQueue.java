/*
 * Posts an AnnotateQueue to /queue/annotate and reports the server's SimpleResult through
 * mRequestCallback. It extends RestfulServerRetryOnFailure rather than cRestfulBase directly.
 * Unlike the loyalty card requests it sets no READ_TIMEOUT, so it keeps whatever value the base
 * classes leave. setParams serializes the queue for the body, and afterRun turns a valid object
 * reply into a SimpleResult.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.structs.receipts.AnnotateQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerAnnotateQueue extends RestfulServerRetryOnFailure {

    public AnnotateQueue queue;

    public RestfulServerAnnotateQueue(AnnotateQueue queue) {
        super();
        mRequestKind = RequestKind.POST;

        this.queue = queue;

        // No token is used; the apiKey header below carries cCommon.apiKey instead.
        this.mTOKEN = null;

        mSERVER = "http://" + cCommon.URL;
        mSERVICE = "/queue/annotate";
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = true;
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse result) {
        if (result != null) {
            try {
                if (!result.isValid()) {
                    generateErrorPassThrough(result);
                    return;
                }
                JSONObject obj = new JSONObject(result.getResponse());

                Gson gson = new GsonBuilder().create();
                // Successful here only means the reply parsed; the callback must read whatever
                // outcome the SimpleResult holds.
                SimpleResult simpleResult = gson.fromJson(obj.toString(), SimpleResult.class);

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, simpleResult);
            } catch (Exception ex) {
                // catch (Exception) covers both JSON and Gson failures, and either one ends in
                // Error with null.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, ex.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // Serialized with GsonFactory's Gson; if that JSON cannot be re-parsed, setParams returns
        // null.
        String json = GsonFactory.createGson().toJson(this.queue, AnnotateQueue.class);

        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
