/*
 * Fetches one zone by key from the cloud setup server and passes it to the request callback. The
 * constructor sets the GET method, the session token read at construction, the setup server, and
 * the path "/zone/" plus the key. afterRun sends invalid responses to generateErrorPassThrough. A
 * parsed body yields Successful with either the Gson-mapped cZone or an empty cZone when "data" is
 * missing or null. A JSON parse failure or a null response yields Error with a null payload.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cZone;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetZone extends cRestfulBase {
    public String zoneKey;

    public cRestfulGetZone(String zoneKey) {
        this.mRequestKind = RequestKind.GET;
        this.zoneKey=zoneKey;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // Key "Z1" gives "/zone/Z1"; a null key gives "/zone/null".
        this.mSERVICE = "/zone/"+this.zoneKey;
        this.mReturnInMainThread = false;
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
                JSONObject jResponse = new JSONObject(result.getResponse());
                // isNull is true for an absent "data" key as well as for JSON null.
                if (!jResponse.isNull("data")) {
                    JSONObject jData = jResponse.getJSONObject("data");
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cZone aZone = gson.fromJson(jData.toString(),cZone.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,aZone);
                } else {
                    // Success without data carries an empty cZone; only the Error paths below pass
                    // null.
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cZone());
                }
            } catch (JSONException ee) {
                // Covers a body that is not JSON or a "data" value that is not an object. The
                // exception is logged only with extended logging on.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, ee.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject setParams() {
        // No request parameters are sent for this GET.
        return null;
    }
}
