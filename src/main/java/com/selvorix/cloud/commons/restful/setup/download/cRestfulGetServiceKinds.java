/*
 * Fetches all service kinds of a company from the cloud setup server and returns them to the
 * request callback as a cServiceKind array. Construction fixes the GET request fully, so beforeRun
 * and setParams contribute nothing. afterRun decodes the "data" array of a valid response with
 * Gson and falls back to an empty array when "data" is missing. It reports Error with a null
 * payload when the response is absent or its JSON is unreadable, and routes invalid responses to
 * generateErrorPassThrough.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetServiceKinds extends cRestfulBase {

    public String companyId;

    public cRestfulGetServiceKinds(String companyid) {
        super();
        mRequestKind=RequestKind.GET;
        companyId = companyid;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // companyid "42" produces "/service/company/42", the list counterpart of the
        // single-service path "/service/" plus an id.
        mSERVICE="/service/company/" + companyId;
        mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse httpresponse) {
        if (httpresponse!=null) {
            try {
                if (httpresponse.isValid()) {
                    JSONObject jobResponse = new JSONObject(httpresponse.getResponse());
                    // Absent or JSON-null "data" yields Successful with new cServiceKind[0]
                    // instead of null.
                    if (!jobResponse.isNull("data")) {
                        // If "data" is an object rather than an array, getJSONArray throws and the
                        // catch reports Error.
                        JSONArray jArray = jobResponse.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        // Gson rebuilds each element from the array's text, and an empty JSON
                        // array gives a zero-length result.
                        cServiceKind[] Data = gson.fromJson(jArray.toString(), cServiceKind[].class);
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, Data);
                        }
                    } else {
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cServiceKind[0]);
                        }
                    }
                } else {
                    generateErrorPassThrough(httpresponse);
                }
            } catch (JSONException auxErr) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, auxErr.toString());
                if (mRequestCallback!=null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            // With no response at all, the result is Error with a null payload, provided a
            // callback is set.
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
