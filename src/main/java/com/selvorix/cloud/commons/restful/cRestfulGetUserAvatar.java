/*
 * Looks up a user's avatar with a GET to the enrollment server and delivers the parsed
 * cRestUserAvatar through the request callback. The constructor builds the path from the user id
 * and switches off the inherited token-renovation flag. No session token is set in this class.
 * afterRun sends invalid responses to the base class, and reports Error when the response is null
 * or its JSON cannot be read.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cRestUser;
import com.selvorix.cloud.commons.structs.cRestUserAvatar;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetUserAvatar extends cRestfulBase {

    protected String mUserId;
    protected cRestUser mUser;


    public cRestfulGetUserAvatar(String UserId){
        mRequestKind = RequestKind.GET;
        mASK_FOR_TOKEN_RENOVATION=false;
        mSERVER= cCloudServices.getCloudEnrollmentServer();
        mSERVICE = "/user/avatar";
        // With UserId "u1" the path ends in /user/avatar/u1/hash/x; the trailing "/hash/x" is
        // fixed text and is added for every request.
        mSUFFIX = "/" + UserId + "/hash/x";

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
                    // A missing or non-object "data" throws JSONException, which the catch below
                    // turns into an Error callback.
                    JSONObject data = jo.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    // The whole "data" object is mapped onto cRestUserAvatar; Gson leaves any
                    // field that is absent from the JSON at its default value.
                    cRestUserAvatar userScopeInfo = gson.fromJson(data.toString(), cRestUserAvatar.class);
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
    }


}
