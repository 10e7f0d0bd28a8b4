/*
 * Sends a tip record to the cloud setup server as a POST to the /tip service, then reports the
 * outcome through the request callback. The constructor fixes the request settings. setParams
 * turns the tip field into the JSON body, so changes made to the tip before that call reach the
 * server. afterRun maps the response to a Successful or Error callback.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cTip;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateTip extends cRestfulBase {
    //region members and constructor
    public cTip tip;
    public cRestfulCreateTip(cTip tip) {
        this.tip = tip;
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/tip";
        mReturnInMainThread = false;

        // Every request from this class carries the extra header Mode with the value Maintenance.
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Mode","Maintenance");
    }
    //endregion

    //region restful methods override
    public void beforeRun() { }
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (!response.isValid()) {
                    // An invalid response is handed to the base class handler, and this branch
                    // makes no callback of its own.
                    generateErrorPassThrough(response);
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                    return;
                }
            } catch (Exception e) {
                // An exception while checking the response is logged only when extended logging is
                // on. It is then reported as Error with no payload.
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, e.toString());
                }
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                return;
            }
        } else {
            // A null response gets the same Error callback as a thrown exception.
            if (mRequestCallback != null) mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // The Gson output is parsed again into a JSONObject. If that parse fails, the stack trace
        // is printed and null is returned as the body.
        String body = GsonFactory.createGson().toJson(tip, cTip.class);
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    //endregion
}
