/*
 * Exchanges a login token, sent as the request token, and an email for a new session token from
 * the token service. On success it stores the session token for the current login kind and passes
 * the token string to the callback. Its error handler never calls LaunchReauthenticate, so a
 * failed refresh does not start another refresh; ReauthenticateSession decides what happens next
 * from the AuthError or Error result.
 */
package com.selvorix.components.communications.restful.cloud;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.components.communications.cHttpResponse;
import com.selvorix.cloud.commons.structs.cRestError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulSession extends RestfulBase {

    public final String email;

    public RestfulSession(String email, String seed) {
        super();
        this.email = email;
        mSERVER = CommonVariables.GetCloudLoginServer();
        mSERVICE = "/login/token";
        // The seed is the stored login token, carried as the request token rather than in the
        // body.
        mTOKEN = seed;
        mRequestKind = RequestKind.POST;
    }

    @Override
    public void BeforeRun() {

    }

    @Override
    public void AfterRun(cHttpResponse result) {
        if (result!=null)
        {
            try {
                if (result.isValid()) {
                    JSONObject userDetail = new JSONObject(result.getResponse());
                    JSONObject data = userDetail.getJSONObject("data");
                    String token = data.getString("token");
                    // Stored under the current login kind, so CLOUD updates the global session and
                    // other kinds update their persisted key.
                    setSessionToken(token);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Succesful, token);
                } else {
                    generateErrorPassThrough(result);
                }
            } catch (JSONException e) {
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RestfulSession.this, RequestResultStatus.Error, null);
                if (com.selvorix.components.core.CommonVariables.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(RestfulSession.this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject SetParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("email",email);
        } catch (JSONException e) {
            return object;
        }
        return object;
    }

    @Override
    public void generateErrorPassThrough(final cHttpResponse theResponse) {
        cRestError theError = null;
        try {
            JSONObject error = new JSONObject(theResponse.getResponse());
            JSONObject err = error.getJSONObject("data");
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            theError = gson.fromJson(err.toString(), cRestError.class);
            if (theError.error == 100) {
                if ((theError.code == 104) || (theError.code == 102) || (theError.code == 103)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRequestCallback != null)
                                mRequestCallback.onFinished(RestfulSession.this, RequestResultStatus.AuthError, theResponse);
                        }
                    });
                    return;
                }
            }
        } catch (JSONException e) {
            if (com.selvorix.components.core.CommonVariables.INSTANCE.isExtendedLog()) e.printStackTrace();
        }
        // theError is null here when the body could not be parsed as JSON.
        if (mRequestCallback!=null) mRequestCallback.onFinished(RestfulSession.this,RequestResultStatus.Error,theError);
    }
}
