/*
 * Asks the pay server whether a store is enrolled for payments and passes the decoded status to
 * the request callback. The constructor builds a GET path from the store id, so setParams sends no
 * body. afterRun reads the response's "data" object into a cPayStoreStatus and delivers it with
 * Successful. A null response gives Error with no payload, and an invalid one goes to
 * generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.pay;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.pay.cPayStoreStatus;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetStorePayStatus extends cRestfulBase {

    public String storeId;

    public cRestfulGetStorePayStatus(String storeId) {
        this.storeId = storeId;

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        // For storeId "S7" the path becomes "/pay/enrollment/isPayStoreEnrolled/S7".
        mSERVICE = "/pay/enrollment/isPayStoreEnrolled/"+this.storeId;

        mSUFFIX = "";
        mNoDocumentsFriendly = true;
        mReturnInMainThread = true;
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

                JSONObject jsonObject = new JSONObject(response.getResponse());
                jsonObject = jsonObject.getJSONObject("data");

                Gson gson = new GsonBuilder().create();
                cPayStoreStatus objPayStoreStatus = gson.fromJson(jsonObject.toString(), cPayStoreStatus.class);

                // The callback runs only when one is set; without it the decoded status is
                // dropped.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,objPayStoreStatus);


            }
            catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
