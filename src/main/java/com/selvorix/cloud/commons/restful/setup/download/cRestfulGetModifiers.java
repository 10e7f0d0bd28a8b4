package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cModifier;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads all modifiers of a company from the cloud setup server and reports them to the request
 * callback as a cModifier array. The constructor builds the company path and reads the session
 * token. afterRun parses the response's "data" array with Gson, and the result keeps the element
 * order of the JSON array. A missing or null "data" yields an empty array, so only failures carry
 * a null result with Error status.
 */
public class cRestfulGetModifiers extends cRestfulBase {

    public String companyId = "";

    public cRestfulGetModifiers(String companyId) {
        mRequestKind = RequestKind.GET;
        this.companyId = companyId;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Example: companyId "3" produces "/modifier/company/3". The id is inserted as is, without
        // encoding.
        mSERVICE = "/modifier/company/" + this.companyId;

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
                        // A "data" value that is not an array makes this throw JSONException,
                        // which is reported as Error below.
                        JSONArray data = jObj.getJSONArray("data");
                        cModifier[] result = (new GsonBuilder().create()).fromJson(data.toString(), cModifier[].class);
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cModifier[0]);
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
