/*
 * Asks the license server to DELETE one subscription, named by the id in the request path.
 * setParams returns null, so no body is sent. afterRun never reads the reply body: it checks only
 * that a reply exists and is valid, then reports Successful with a null payload. A missing reply
 * gives Error with null, and an invalid reply is passed to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.bundles;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import org.json.JSONObject;

public class cRestfulDeleteSubscription extends cRestfulBase {

    public String subscriptionId;
    public cRestfulDeleteSubscription(String subscriptionId) {
        super();
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        this.subscriptionId = subscriptionId;

        mRequestKind = RequestKind.DELETE;
        mTOKEN = getSessionToken();

        mSERVER = cCloudServices.getCloudLicenseServer();

        // The id is appended as is, so "42" gives "/subscription/42" and a null id gives
        // "/subscription/null".
        mSERVICE = "/subscription/" + this.subscriptionId;

        mReturnInMainThread = true;

    }
    @Override
    public void beforeRun() {}
    @Override
    public void afterRun(cHttpResponse pRequestResult) {
        if (pRequestResult!=null) {
            try {
                if (!pRequestResult.isValid()) {
                    generateErrorPassThrough(pRequestResult);
                    return;
                };
                if (this.mRequestCallback != null) {
                    this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG,e.toString());
                if (this.mRequestCallback!=null) {
                    this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            if (this.mRequestCallback != null) {
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }
    @Override
    public JSONObject setParams() {
        return null;
    }

}
