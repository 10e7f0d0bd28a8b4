/*
 * Fetches a single matrix by id from the cloud setup server and delivers it as one cMatrix through
 * the request callback. afterRun uses Gson to parse the response's "data" object. An absent or
 * null "data" yields a freshly constructed cMatrix rather than null. Non-valid responses go to
 * generateErrorPassThrough, and a null response or malformed JSON yields Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cMatrix;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetMatrixOne extends cRestfulBase {

    public String matrixId = "";

    public cRestfulGetMatrixOne(String matrixId) {
        mRequestKind = RequestKind.GET;
        this.matrixId = matrixId;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Example: matrixId "15" gives "/matrix/15". An empty id leaves only "/matrix/", a
        // different path on the server.
        mSERVICE = "/matrix/" + this.matrixId;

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
                        JSONObject data = jObj.getJSONObject("data");
                        cMatrix result = (new GsonBuilder().create()).fromJson(data.toString(), cMatrix.class);
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        // Callers get a default cMatrix here, so a Successful status alone does
                        // not prove the server returned a record.
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cMatrix());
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
