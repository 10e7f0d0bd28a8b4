/*
 * Exchanges an email and an existing token for a session token at the login server's
 * "/login/token" service, as a POST. The token is set in the constructor, and beforeRun does
 * nothing, so the token is not replaced by the stored session token. afterRun reads data.token
 * from the reply. When mLOGIN_KIND equals "CLOUD" it stores the new token in cCloudCommon as well
 * as on this request; otherwise it stores it only on this request. The callback then gets the new
 * token as its payload.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSession extends cRestfulBase {

    public cRestfulSession(String email, String token) {
        super();
        this.email = email;
        this.mSERVER= cCloudServices.getCloudLoginServer();
        this.mSERVICE= "/login/token";
        this.mTOKEN = token;
        this.mRequestKind = RequestKind.POST;
        this.mDetectConnectionIssues = true;
    }
    public final String email;

    @Override
    public void afterRun(cHttpResponse mRetValue) {
        // A null response gives Error with a null payload, unlike the report requests, which pass
        // a localized message.
        if (mRetValue==null) {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, null);
        } else {
            try {
                if (mRetValue.isValid()) {
                    JSONObject obj = new JSONObject(mRetValue.getResponse());
                    String ret = "";
                    // The reply must have the shape {"data":{"token":...}}. A missing key throws
                    // JSONException, which is caught below and reported as Error.
                    ret = obj.getJSONObject("data").getString("token");
                    if (pBasics.isEquals("CLOUD",mLOGIN_KIND)) {
                        // Only "CLOUD" logins update the token that other requests read through
                        // cCloudCommon.getSessionToken in their beforeRun.
                        cCloudCommon.setSessionToken(ret);
                        this.setSessionToken(ret);
                    } else {
                        this.setSessionToken(ret);
                    }
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful,ret);
                } else {
                    // The generic Error callback is sent only when detectCommonErrors returns
                    // false.
                    if (!detectCommonErrors(mRetValue)) {
                        if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, null);
                    }
                }
            } catch(JSONException e){
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, null);
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public JSONObject setParams() {
        JSONObject retValue = new JSONObject();
        try {
            retValue.put("email", this.email);
            // The brand comes from psCommon.currentPragma.cloudBrand.
            retValue.put("brand", psCommon.currentPragma.cloudBrand);
        } catch (JSONException e) {
        }
        return retValue;
    }

    @Override
    public void beforeRun() {
    }
}
