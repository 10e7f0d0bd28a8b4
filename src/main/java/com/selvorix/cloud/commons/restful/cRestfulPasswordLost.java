/*
 * POSTs an email address to the enrollment server's recover endpoint. The body holds only that
 * address. afterRun reports only whether the reply was valid, with a null payload in every case,
 * so callers learn success or failure but no detail.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class cRestfulPasswordLost extends cRestfulBase {
    public String email;

    public cRestfulPasswordLost(String email) {
        this.mSERVER = cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE = "/user/recover";
        this.mRequestKind = RequestKind.POST;
        // The token is cleared at build time but replaced by the session token in beforeRun, so
        // the request still carries whatever session token exists when it runs.
        this.mTOKEN = null;
        this.email = email;
    }

    @Override
    public void beforeRun() {
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public JSONObject setParams() {
        new GsonBuilder().create();
        try {
            // The body is just {"email": email}.
            JSONObject body = new JSONObject();
            body.put("email",email);
            return body;
        } catch (Exception e) {e.printStackTrace();}
        return null;
    }

    @Override
    public void afterRun(cHttpResponse mResponse) {
        if (mResponse != null) {
            try {
                if (mResponse.isValid()) {
                    // Success carries no payload, so the reply body is never read.
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                } else {
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            } catch (Exception e) {
                // Parse and other exceptions end in the same null-payload Error as an invalid
                // reply.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
