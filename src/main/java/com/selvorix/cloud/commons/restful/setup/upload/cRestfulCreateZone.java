/*
 * Sends a zone record to the cloud setup server as a POST to the /zone service, then reports the
 * result through the request callback. The constructor sets the session token, server, path and
 * headers. setParams serializes the zone field when it is called. afterRun turns a valid response
 * into Successful, and a null response or thrown exception into Error.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cZone;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateZone extends cRestfulBase {
    //region members and constructor
    public cZone zone;
    public cRestfulCreateZone(cZone zone) {
        this.zone = zone;
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/zone";
        mReturnInMainThread = false;

        // Each request adds the header Mode: Maintenance on top of whatever the base class sends.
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
                    // For an invalid response the base handler decides what to report, so no
                    // callback is made here.
                    generateErrorPassThrough(response);
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                    return;
                }
            } catch (Exception e) {
                // Exceptions are written to the log only under extended logging. The caller still
                // gets an Error callback with a null payload.
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, e.toString());
                }
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                return;
            }
        } else {
            // A missing response is treated as a failure.
            if (mRequestCallback != null) mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // The zone is converted to a Gson string and then to a JSONObject. A JSONException prints
        // its trace and leaves null as the request body.
        String body = GsonFactory.createGson().toJson(zone, cZone.class);
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    //endregion
}
