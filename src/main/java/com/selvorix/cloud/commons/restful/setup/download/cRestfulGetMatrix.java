/*
 * Downloads all matrix records of a company from the cloud setup server via GET and hands them to
 * the request callback as a cMatrix array. The constructor sets the base class's request fields,
 * and afterRun uses Gson to turn the response's "data" array into cMatrix[]. A missing or null
 * "data" gives a zero-length array. A null response or unparsable JSON gives Error with null, so
 * callers can tell an empty list from a failure.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cMatrix;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetMatrix extends cRestfulBase {

    public String companyId = "";

    public cRestfulGetMatrix(String companyId) {
        mRequestKind = RequestKind.GET;
        this.companyId = companyId;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Example: companyId "7" yields "/matrix/company/7". The token above is captured at
        // construction time, not when the request runs.
        mSERVICE = "/matrix/company/" + this.companyId;

        mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject jObj = new JSONObject(httpResponse.getResponse());
                    if (!jObj.isNull("data")) {
                        // getJSONArray throws JSONException if "data" is an object rather than an
                        // array, which ends in the Error branch below.
                        JSONArray data = jObj.getJSONArray("data");
                        cMatrix[] result = (new GsonBuilder().create()).fromJson(data.toString(), cMatrix[].class);
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cMatrix[0]);
                    }
                } else generateErrorPassThrough(httpResponse);
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
