/*
 * Lists the companies of one user with a GET to the enrollment server and reports them as a
 * cCompany array through the request callback. The session token is not fixed in the constructor;
 * beforeRun reads it from cCloudCommon, so the token in use at that moment is the one sent.
 * afterRun sends invalid responses to the base class. It reports Successful with the parsed array,
 * or with an empty array when "data" is null. It reports Error when the response is null or its
 * JSON cannot be read.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetUserCompanies extends cRestfulBase {

    protected String mUserId;
    protected cRestUser mUser;

    public cRestfulGetUserCompanies(String UserId){
        mRequestKind = RequestKind.GET;
        mSERVER= cCloudServices.getCloudEnrollmentServer();
        mSERVICE = "/company/user";
        // With UserId "u1" the request path becomes /company/user/u1.
        mSUFFIX = "/" + UserId;

        mUserId = UserId;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        JSONObject jo;

        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                } else {
                    jo = new JSONObject(response.getResponse());
                    // isNull is true both when "data" is absent and when it is JSON null; either
                    // case yields an empty array instead of null, so callers on success always get
                    // an array.
                    if (!jo.isNull("data")) {
                        // If "data" is present but is not an array, getJSONArray throws and the
                        // catch reports Error.
                        JSONArray data = jo.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        cCompany companies[] = gson.fromJson(data.toString(), cCompany[].class);
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, companies);
                    } else {
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cCompany[0]);
                    }
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
    @Override
    public void beforeRun() {
        // Reading the token here, and not in the constructor, lets a request built earlier still
        // send the session token current when it runs.
        setTOKEN(cCloudCommon.getSessionToken());
    }


}
