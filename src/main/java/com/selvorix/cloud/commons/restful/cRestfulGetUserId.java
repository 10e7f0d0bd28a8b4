/*
 * Resolves a user record from an email address with a GET to the enrollment server and passes the
 * parsed cRestUser to the request callback. The constructor puts the email into the path and
 * switches off the inherited token-renovation flag. beforeRun loads the current session token just
 * before the request. afterRun sends invalid responses to the base class, and reports Error when
 * the response is null or its JSON cannot be read.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetUserId extends cRestfulBase {

    protected String mEmail;
    protected cRestUser mUser;


    public cRestfulGetUserId(String email){
        mRequestKind = RequestKind.GET;
        mASK_FOR_TOKEN_RENOVATION=false;
        mSERVER= cCloudServices.getCloudEnrollmentServer();
        mSERVICE = "/user/id";
        mSUFFIX = "/" + email;

        mEmail = email;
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

                    // A missing or non-object "data" throws JSONException and is reported as Error
                    // below.
                    JSONObject data = jo.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    cRestUser userScopeInfo = gson.fromJson(data.toString(), cRestUser.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, userScopeInfo);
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
        // The token comes from the current session at run time, so it reflects any login that
        // happens after the request object is built.
        setTOKEN(cCloudCommon.getSessionToken());
    }


}
