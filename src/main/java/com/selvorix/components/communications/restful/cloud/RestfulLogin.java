/*
 * Posts email, password and device to the login service on the cloud login server. On success it
 * stores the returned login token and session token for the current login kind, then gives the
 * parsed cLoginV2 to the callback. Failed responses go to the base error handler, which may
 * reauthenticate and re-run the request.
 */
package com.selvorix.components.communications.restful.cloud;

import android.util.Log;

import com.selvorix.components.communications.cHttpResponse;
import com.selvorix.cloud.commons.structs.cLoginV2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulLogin extends RestfulBase {

    public final String email;
    public final String password;
    public final boolean useGoogleAuthority;


    /**
     * When useGoogleAuthority is true, SetParams adds an "authority" field to the body.
     */
    public RestfulLogin(String email, String psw, boolean useGoogleAuthority) {
        super();

        this.email = email;
        this.password = psw;
        this.useGoogleAuthority = useGoogleAuthority;

        mSERVER = CommonVariables.GetCloudLoginServer();
        mSERVICE = "/login/login";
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
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    cLoginV2 login = gson.fromJson(data.toString(),cLoginV2.class);

                    String token = login.token;
                    String session = login.session;

                    // Both tokens are stored before the callback so callback code reading
                    // getSessionToken or getLoginToken sees the new values.
                    setLoginToken(token);
                    setSessionToken(session);

                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Succesful, login);

                    // Written again after the callback returns, so a login token changed inside
                    // the callback is overwritten with this one.
                    setLoginToken(token);
                } else {
                    generateErrorPassThrough(result);
                }
            } catch (JSONException e) {
                // A body without a "data" object, or with malformed JSON, ends as Error with null
                // data.
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RestfulLogin.this, RequestResultStatus.Error, null);
                if (com.selvorix.components.core.CommonVariables.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(RestfulLogin.this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject SetParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("email",email);
            object.put("password",password);
            object.put("device","android");
            if (useGoogleAuthority) object.put("authority","google");
        } catch (JSONException e) {
            return object;
        }
        return object;
    }
}
