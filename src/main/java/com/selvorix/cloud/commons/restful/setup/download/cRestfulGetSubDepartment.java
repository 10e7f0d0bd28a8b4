/*
 * Fetches one sub-department by its key from the cloud setup server and passes it to the request
 * callback. The constructor fixes the GET method, session token, server and service path. afterRun
 * then maps the response: an invalid response goes to generateErrorPassThrough, and a parsed body
 * gives Successful with either the mapped cSubDepartment or an empty one. An unparseable body or a
 * null response gives Error with a null payload.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartment;
import com.selvorix.cloud.commons.structs.setup.cSubDepartment;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetSubDepartment extends cRestfulBase {
    /**
     * Appended as is to the service path, so a null key produces the path segment "null".
     */
    public String subDepartmentKey;

    public cRestfulGetSubDepartment(String subDepartmentKey) {
        this.mRequestKind = RequestKind.GET;
        this.subDepartmentKey=subDepartmentKey;
        // The token is read once, when the object is built, not when the request runs.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/subDepartment/"+this.subDepartmentKey;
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
                // isNull is true both when "data" is missing and when it holds JSON null, so both
                // cases take the else branch.
                if (!jResponse.isNull("data")) {
                    JSONObject jData = jResponse.getJSONObject("data");
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cSubDepartment aSubDepartment = gson.fromJson(jData.toString(),cSubDepartment.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,aSubDepartment);
                } else {
                    // This success case carries a fresh empty cSubDepartment, while every Error
                    // path below passes null.
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cSubDepartment());
                }
            } catch (JSONException ee) {
                // Reached when the body is not JSON or "data" is not an object. The exception is
                // logged only with extended logging on, and the callback still gets Error.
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
        // A GET here sends no body parameters.
        return null;
    }
}
