/*
 * Posts a cTerminalStore to the enrollment server's /terminal/store service using the session
 * token that is current when the run starts. afterRun never reads the answer body. It only
 * separates a missing response, an invalid answer and a valid one, so the callback always receives
 * a null payload from this class. setParams serializes the terminal field with Gson in the same
 * way the other create requests do.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cTerminalStore;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this terminal in a store on the enrollment server; only the validity of the answer counts.
 */
public class cRestfulCreateTerminalStore extends cRestfulBase {

    /**
     * The field holds the caller's object by reference. Its fields are copied into JSON only when
     * setParams runs.
     */
    public cTerminalStore terminal;

    public cRestfulCreateTerminalStore(cTerminalStore terminal) {
        super();
        this.terminal = terminal;
        this.mRequestKind = RequestKind.POST;
        this.mSERVER = cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE = "/terminal/store";
        this.mSUFFIX = "";
    }

    @Override
    public void beforeRun() {
        // This sets the token from cCloudCommon each time the hook runs, overwriting any token
        // given earlier.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response==null) {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            return;
        }
        try {
            if (!response.isValid()) {
                generateErrorPassThrough(response);
                return;
            }
            // The response body is not parsed, so a valid answer alone gives Successful, with null
            // as the payload.
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        try {
            // The result is null if the Gson output is not a JSON object, which happens when
            // terminal is null.
            return new JSONObject(new GsonBuilder().create().toJson(terminal, cTerminalStore.class));
        } catch (JSONException e) {
            return null;
        }
    }
}
