/*
 * Fetches one department group by its code from the cloud setup server and returns it through the
 * request callback as a cDepartmentGroup. The constructor builds a GET request whose path holds
 * only the group code, and afterRun converts the reply. A valid reply's "data" object is mapped
 * with Gson. When "data" is absent or JSON null, a new empty cDepartmentGroup is sent with
 * Successful status, so status alone does not tell that case apart from a real group. Null
 * responses and JSON errors report Error with a null result.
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

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetDepartmentGroup extends cRestfulBase {
    public String departmentGroupCode;

    public cRestfulGetDepartmentGroup(String departmentGroupCode) {
        super();
        this.mRequestKind = RequestKind.GET;
        this.departmentGroupCode = departmentGroupCode;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For departmentGroupCode "G2" the path is "/departmentGroup/G2".
        this.mSERVICE = "/departmentGroup/"+this.departmentGroupCode;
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
                    // getJSONObject throws JSONException when "data" is present but is not an
                    // object, and the catch turns that into an Error callback.
                    JSONObject dat = json.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    cDepartmentGroup result = gson.fromJson(dat.toString(), cDepartmentGroup.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                } else {
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cDepartmentGroup());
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
