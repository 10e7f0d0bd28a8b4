/*
 * Builds a GET request for the pending trackers of one scope and index, and maps the reply to
 * PendingTrackers. It extends cRestfulBase directly, unlike the receipt requests, which extend
 * RestfulServerRetryOnFailure. Results reach mRequestCallback with status Successful or Error.
 * Invalid responses go to generateErrorPassThrough.
 */
package com.selvorix.pos.commons.syncro.restful.trackers;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.trackers.PendingTrackers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetPendingTrackers extends cRestfulBase {

    public String trackerScope;
    public int trackerIndex;

    public RestfulServerGetPendingTrackers(String trackerScope, int trackerIndex) {
        mRequestKind = cRestfulBase.RequestKind.GET;
        this.trackerScope = trackerScope;
        this.trackerIndex = trackerIndex;
        mTOKEN = null;
        mSERVER = "http://" + cCommon.URL;
        // The index is written in decimal, so scope "x" with index 5 gives "/trackers/x/5", and
        // index -1 gives "/trackers/x/-1".
        mSERVICE = "/trackers/" + this.trackerScope + "/" + this.trackerIndex;
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<>();
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                } else {
                    // A body that is not a JSON object raises JSONException, which the catch below
                    // turns into Error with a null result.
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    final Gson gson = new GsonBuilder().create();
                    PendingTrackers list = gson.fromJson(jsonObject.toString(), PendingTrackers.class);

                    if (mRequestCallback != null) {
                        // The parsed PendingTrackers object goes to the callback as the result.
                        // Without a callback the result is dropped.
                        mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, list);
                    }
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }

            }
        } else {
            if (mRequestCallback != null) {
                // A null response is reported as Error with no result.
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
