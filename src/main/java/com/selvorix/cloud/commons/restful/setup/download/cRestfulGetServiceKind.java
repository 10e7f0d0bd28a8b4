/*
 * Loads one service kind by id from the cloud setup server and reports it to the request callback
 * as a cServiceKind. The constructor holds the entire GET setup, so beforeRun and setParams are
 * empty and no body is sent. afterRun parses a valid response and decodes its "data" object with
 * Gson. It sends a default cServiceKind when "data" is missing, reports Error with null for no
 * response or bad JSON, and leaves invalid responses to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cServiceKind;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetServiceKind extends cRestfulBase {

    public String serviceId;

    public cRestfulGetServiceKind(String serviceid) {
        super();
        mRequestKind=RequestKind.GET;
        serviceId  = serviceid;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // serviceid "5" gives "/service/5"; a null id becomes the text "null" through string
        // concatenation.
        mSERVICE="/service/" + serviceId;
        mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse httpresponse) {
        if (httpresponse!=null) {
            try {
                if (httpresponse.isValid()) {
                    JSONObject jobResponse = new JSONObject(httpresponse.getResponse());
                    // isNull covers both an absent key and an explicit JSON null.
                    if (!jobResponse.isNull("data")) {
                        JSONObject jObj = jobResponse.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cServiceKind Data = gson.fromJson(jObj.toString(), cServiceKind.class);
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, Data);
                        }
                    } else {
                        if (mRequestCallback!=null) {
                            // A newly constructed cServiceKind with default field values is sent,
                            // so the success payload is never null.
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cServiceKind());
                        }
                    }
                } else {
                    // No callback call happens in this branch; reporting an invalid response is
                    // left to generateErrorPassThrough.
                    generateErrorPassThrough(httpresponse);
                }
            } catch (JSONException auxErr) {
                // Reached for a body that is not a JSON object and for a "data" that is not an
                // object.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, auxErr.toString());
                if (mRequestCallback!=null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            if (mRequestCallback!=null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
