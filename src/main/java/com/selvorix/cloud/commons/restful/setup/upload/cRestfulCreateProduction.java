/*
 * Creates a cProduction record on the cloud setup server by sending it as a POST to "/area". The
 * constructor sets the token, method, server, route and a Mode header. setParams serializes the
 * record through the shared Gson factory, and afterRun converts the reply into a Successful or
 * Error callback with no payload.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cProduction;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateProduction extends cRestfulBase {
    /**
     * Public field read by setParams; changing it before the request runs changes what is sent.
     */
    public cProduction production;

    public cRestfulCreateProduction(cProduction production) {

        this.production = production;
        // The session token is fixed at construction time.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        // The route is "/area" even though the payload type is cProduction.
        mSERVICE="/area";
        mReturnInMainThread=false;
        mAdditionalHeaderParams = new HashMap<String, String>();
        mAdditionalHeaderParams.put("Mode","Maintenance");
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(final cHttpResponse response) {
        if (response!=null) {
            try {
                // Invalid responses go to generateErrorPassThrough, and the return stops the
                // method before the success callback.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                // A missing callback makes a valid response pass with no report at all.
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                // The Log.e line depends on extended logging, while the Error callback does not.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            // A null response is reported as Error with a null payload.
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }


    @Override
    public JSONObject setParams() {
        Gson base = GsonFactory.createGson();
        // Serialization uses the declared class cProduction.class, and the resulting string is
        // re-parsed into a JSONObject.
        String returnValue = base.toJson(production, cProduction.class);
        try {
            return new JSONObject(returnValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null comes back only when that re-parse throws a JSONException.
        return null;
    }
}
