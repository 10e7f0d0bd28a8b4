/*
 * Logs in with email and password like cRestfulLogin, but reads both a login token and a session
 * token from the reply. The request body is the same four fields. afterRun maps the "data" object
 * onto cLoginV2 with Gson, stores both tokens unless the login kind is "CLOUD", and hands the
 * whole cLoginV2 object to the callback. Connection-issue detection and the thread flag keep
 * whatever values cRestfulBase gives them.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cLoginV2;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulLoginV2 extends cRestfulBase {
    public final String email;
    public final String password;

    public cRestfulLoginV2(String email, String password) {
        this.email = email;
        this.password = password;
        mSERVER = cCloudServices.getCloudLoginServer();
        // No request kind is set here, so the method is the one cRestfulBase chooses by default.
        mSERVICE = "/login/login";
    }

     @Override
    public JSONObject setParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
            params.put("device", "android");
            params.put("brand",psCommon.currentPragma.cloudBrand);
        } catch (JSONException ignored) {
        }
        return params;
    }

    @Override
    public void beforeRun() {
        //donothing
    }

    @Override
    public void afterRun(cHttpResponse mResponse) {

        if (mResponse != null) {
            try {
                if (mResponse.isValid()) {
                    JSONObject responseJSON = new JSONObject(mResponse.getResponse());
                    JSONObject obj = responseJSON.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    // Gson leaves any field missing from "data" as null, so a reply without
                    // "session" passes null to setSessionToken below.
                    cLoginV2 v = gson.fromJson(obj.toString(), cLoginV2.class);
                    String token = v.token;
                    String session = v.session;
                    // Both tokens are stored together or not at all, so they stay a matched pair
                    // for non-"CLOUD" logins.
                    if (!pBasics.isEquals("CLOUD",mLOGIN_KIND)) {
                        setLoginToken(token);
                        setSessionToken(session);
                    }
                    // The callback gets the full cLoginV2 object, not only the token string as in
                    // cRestfulLogin.
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, v);
                } else {
                    // An invalid reply skips detectCommonErrors and goes straight to an Error with
                    // a null payload.
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            } catch (JSONException e) {
                // Only JSONException is caught, so a parse failure gives the same null-payload
                // Error as an invalid reply.
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
