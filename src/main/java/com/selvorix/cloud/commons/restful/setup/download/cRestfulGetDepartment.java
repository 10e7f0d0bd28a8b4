/*
 * Looks up a single department by its code on the cloud setup server and delivers it through the
 * request callback as a cDepartment. Unlike the company-scoped lookups, the path carries only the
 * department code. afterRun returns early after generateErrorPassThrough for an invalid response;
 * otherwise it maps the "data" object with Gson. A null or absent "data" gives a fresh cDepartment
 * with Successful status. Parse failures and a null response both end in Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartment;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetDepartment extends cRestfulBase {
    public String departmentCode;

    public cRestfulGetDepartment(String departmentCode) {
        super();
        this.mRequestKind = RequestKind.GET;
        this.departmentCode = departmentCode;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For departmentCode "D01" the request goes to "/department/D01".
        this.mSERVICE = "/department/"+this.departmentCode;
        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                // The validity check runs before any parsing, so an error body is never passed to
                // JSONObject.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject json = new JSONObject(response.getResponse());
                if (!json.isNull("data")) {
                    JSONObject dat = json.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    cDepartment result = gson.fromJson(dat.toString(),cDepartment.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                } else {
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cDepartment());
                }
            } catch (JSONException e) {
                // The exception is logged only when extended logging is on, but the Error callback
                // below fires either way.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
