/*
 * Asks the hub server to set an order's status with a bodiless PUT that carries the order id and
 * status in the URL path, and reports the outcome to the request callback with no payload. The
 * constructor sets the credentials, login kind, session token, server and path. setParams supplies
 * no body, and afterRun turns the response into Successful or Error.
 */
package com.selvorix.cloud.commons.restful.hub;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import org.json.JSONObject;

public class cRestfulSetOrderStatus extends cRestfulBase {
    public String orderId,status;

    public cRestfulSetOrderStatus(String orderId, String status) {
        this.orderId = orderId;
        this.status = status;

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.PUT;
        mSERVER = cCloudServices.getCloudFactoryHUBServer();
        // With orderId "A12" and status "paid" the service path is "/order/status/A12/paid";
        // neither value is encoded here, so both must already be valid as path segments.
        mSERVICE = "/order/status/"+orderId+"/"+status;

        mSUFFIX = "";

        setReturnInMainThread(false);
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse response) {


        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }


                // Success carries no data, so the response's validity check alone decides the
                // result.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,null);



            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
