/*
 * Sends a DELETE to the logout service with the given token as the request token and no body. It
 * reports Successful with null data on a valid response and sends other responses to the base
 * error handler.
 */
package com.selvorix.components.communications.restful.cloud;

import android.util.Log;

import com.selvorix.components.communications.cHttpResponse;

import org.json.JSONObject;

public class RestfulLogout extends RestfulBase {

    public RestfulLogout(String theToken) {
        super();
        // Uses DELETE instead of the base default POST.
        mRequestKind = RequestKind.DELETE;
        mTOKEN = theToken;
        mSERVER = CommonVariables.GetCloudLoginServer();
        mSERVICE = "/login/logout";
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
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Succesful, null);
                } else {
                    // May start a reauthentication and re-run this logout instead of reporting
                    // failure.
                    generateErrorPassThrough(result);
                }
            } catch (Exception e) {
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RestfulLogout.this, RequestResultStatus.Error, null);
                if (com.selvorix.components.core.CommonVariables.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(RestfulLogout.this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject SetParams() {
        // A null body makes the base send an empty string.
        return null;
    }
}
