/*
 * Downloads every department of one company from the cloud setup server with a GET request and
 * returns them through the request callback as a cDepartment array. The constructor fills in the
 * request fields, and afterRun does the parsing. It stops after generateErrorPassThrough for an
 * invalid response. Otherwise it maps the "data" array with Gson, falling back to an empty array
 * with Successful status when "data" is absent or JSON null. A null response or a JSONException
 * reports Error with a null result.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetDepartments extends cRestfulBase {
    public String companyCode;

    public cRestfulGetDepartments(String companyCode) {
        super();
        this.mRequestKind = RequestKind.GET;
        this.companyCode = companyCode;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For companyCode "C1" the path is "/department/company/C1", alongside the codes-only path
        // used for department codes.
        this.mSERVICE = "/department/company/"+this.companyCode;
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
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject json = new JSONObject(response.getResponse());
                if (!json.isNull("data")) {
                    JSONArray dataarray = json.getJSONArray("data");

                    Gson gson = new GsonBuilder().create();
                    // Gson builds one cDepartment per array element, so an empty JSON array gives
                    // a zero-length array, the same result as the missing-"data" branch below.
                    cDepartment[] result = gson.fromJson(dataarray.toString(),cDepartment[].class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                } else {
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cDepartment[]{});
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            // Reached when no response object arrived at all; there is nothing to log, so only the
            // Error callback fires.
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
