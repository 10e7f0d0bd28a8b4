/*
 * Fetches all sub-departments of one company from the cloud setup server and passes them to the
 * request callback as a cSubDepartment array. The constructor fixes the GET method, token, server
 * and a per-company service path. afterRun sends invalid responses to generateErrorPassThrough. A
 * parsed body yields Successful with the mapped array, or with a zero-length array when "data" is
 * missing or null. An unparseable body or a null response yields Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cSubDepartment;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetSubDepartments extends cRestfulBase {
    public String companyKey;

    public cRestfulGetSubDepartments(String companyKey) {
        this.mRequestKind = RequestKind.GET;
        this.companyKey=companyKey;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For example, company key "C1" gives the service path "/subDepartment/company/C1".
        this.mSERVICE = "/subDepartment/company/"+this.companyKey;
        this.mReturnInMainThread = false;
        // Of the request classes shown here, only this one sets this flag; what it changes is
        // decided in cRestfulBase.
        this.mNoDocumentsFriendly = true;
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
                // A missing "data" key and a JSON null both count as null here.
                if (!jResponse.isNull("data")) {
                    JSONArray jData = jResponse.getJSONArray("data");
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    // Each array element maps to one cSubDepartment, and an empty JSON array gives
                    // a zero-length array.
                    cSubDepartment[] aSubDepartments = gson.fromJson(jData.toString(),cSubDepartment[].class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,
                            RequestResultStatus.Successful,aSubDepartments);
                } else {
                    // Success with no data still passes an array, never null, so callers can
                    // iterate without a null check on this path.
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,
                            new cSubDepartment[0]);
                }
            } catch (JSONException ee) {
                // Also reached when "data" is an object instead of an array, because getJSONArray
                // then throws.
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
        return null;
    }
}
