/*
 * Downloads the department codes of one company from the cloud setup server with a GET request and
 * passes them to the request callback as a cDepartmentCode array. setParams returns null, so no
 * request body is built, and beforeRun does nothing. afterRun reads the top-level "data" array
 * with Gson. When "data" is absent or JSON null, it still reports Successful, with an empty array.
 * A null response or a JSONException reports Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartmentCode;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetDepartmentCodes extends cRestfulBase {
    public String companyCode;

    public cRestfulGetDepartmentCodes(String companyCode) {
        super();
        this.mRequestKind = RequestKind.GET;
        this.companyCode = companyCode;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For companyCode "C1" the path is "/department/company/codes/C1", with an extra "codes"
        // segment compared with the plain department list.
        this.mSERVICE = "/department/company/codes/"+this.companyCode;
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
                    cDepartmentCode[] result = gson.fromJson(dataarray.toString(),cDepartmentCode[].class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                } else {
                    // Callers get a non-null array on every Successful path, since this branch
                    // substitutes an empty one.
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cDepartmentCode[]{});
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
