/*
 * Loads a company's reduced pack list from the cloud setup server and hands it to mRequestCallback
 * as cPackReduced entries. Request kind, token, server and the "/pack/company/" path are all set
 * once in the constructor. Because the path is built there, changing company afterwards does not
 * change the request. In afterRun, a valid JSON reply yields Successful with an array, which may
 * be empty. Unparseable JSON or a null reply yields Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download.reduced;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.reduced.cPackReduced;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPacksReduced extends cRestfulBase {
    public String company;

    public cRestfulGetPacksReduced(String company) {
        this.mRequestKind = RequestKind.GET;
        this.company = company;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // Company "9" maps to "/pack/company/9" on the setup server.
        this.mSERVICE = "/pack/company/" + this.company;
        this.mReturnInMainThread = false;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {

        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject object = new JSONObject(httpResponse.getResponse());
                    // Only a non-null "data" value is parsed; its absence is not treated as an
                    // error.
                    if (!object.isNull("data")) {
                        final JSONArray data = object.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        cPackReduced[] details = gson.fromJson(data.toString(), cPackReduced[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, details);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cPackReduced[0]);
                    }
                } else {
                    generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                // The callback still receives Error after the optional log line.
                if ((psCommon.INSTANCE.isExtendedLog())) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            // With no response at all there is nothing to parse, so Error is reported with a null
            // payload.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
