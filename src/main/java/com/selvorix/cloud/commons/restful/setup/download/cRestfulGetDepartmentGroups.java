/*
 * Downloads all department groups of one company from the cloud setup server and hands them to the
 * request callback as a cDepartmentGroup array. The constructor prepares the GET request and also
 * sets mNoDocumentsFriendly. afterRun maps the "data" array with Gson. It reports Successful with
 * an empty array when "data" is absent or JSON null. It reports Error with a null result for a
 * null response or malformed JSON, and it passes an invalid response to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroup;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetDepartmentGroups extends cRestfulBase {
    public String companyCode;

    public cRestfulGetDepartmentGroups(String companyCode) {
        super();
        this.mRequestKind = RequestKind.GET;
        this.companyCode = companyCode;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For companyCode "C1" the path is "/departmentGroup/company/C1".
        this.mSERVICE = "/departmentGroup/company/"+this.companyCode;
        this.mReturnInMainThread = false;
        // Among these download requests, only this one sets mNoDocumentsFriendly to true; the
        // field is inherited and is not read anywhere in this class.
        this.mNoDocumentsFriendly = true;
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
                    // A "data" value that is an object rather than an array makes getJSONArray
                    // throw, which ends in the Error callback below.
                    JSONArray dataarray = json.getJSONArray("data");

                    Gson gson = new GsonBuilder().create();
                    cDepartmentGroup[] result = gson.fromJson(dataarray.toString(), cDepartmentGroup[].class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                } else {
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cDepartmentGroup[]{});
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
