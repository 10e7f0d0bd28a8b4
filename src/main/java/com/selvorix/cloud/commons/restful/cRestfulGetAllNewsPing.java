/*
 * Sends a GET to the system server's /news/ping service with the same agnostic reauthentication
 * setup as the news fetch, and reports only whether the answer was valid. The callback receives a
 * null payload on every path written in this class.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import org.json.JSONObject;

/**
 * Checks that the news service of the system server answers; only the validity of the answer counts.
 */
public class cRestfulGetAllNewsPing extends cRestfulBase {

    public cRestfulGetAllNewsPing() {
        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        // The token is read once at construction; beforeRun does not replace it.
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudSystemServer();
        mSERVICE = "/news/ping";
        mSUFFIX = "";
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse pResponse) {
        if (pResponse != null) {
            try {
                if (pResponse.isValid()) {
                    // The body of a valid answer is never parsed; success carries no payload.
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                } else generateErrorPassThrough(pResponse);
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
