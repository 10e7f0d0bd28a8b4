package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulLogin extends cRestfulBase {
    public final String email;
    public final String password;

    public cRestfulLogin(String email, String password) {
        this.email = email;
        this.password = password;
        mSERVER = cCloudServices.getCloudLoginServer();
        mSERVICE = "/login/login";
        // This class turns on connection-issue detection and main-thread return, while
        // cRestfulLoginV2 leaves both at the base defaults.
        mDetectConnectionIssues = true;
        mReturnInMainThread = true;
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
                    String token = obj.getString("token");
                    // When mLOGIN_KIND is "CLOUD" the token is not stored, but the callback still
                    // receives it.
                    if (!pBasics.isEquals("CLOUD",mLOGIN_KIND)) setLoginToken(token);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, token);
                } else {
                    // If detectCommonErrors returns true, it has handled the reply, and the
                    // callback is not called a second time.
                    if (detectCommonErrors(mResponse)) {
                        //donothing: already handled by detectCommonErrors
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                    }
                }
            } catch (JSONException e) {
                // The callback fires before the log line, so logging cannot hold back the caller.
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
            }
        } else {
            // Unlike the send requests, a login failure carries no message or exception, only the
            // null payload.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
