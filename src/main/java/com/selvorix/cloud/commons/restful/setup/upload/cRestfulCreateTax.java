/*
 * Creates a cTax record on the cloud setup server by sending it as a POST to "/tax". The
 * constructor sets the token, method, server, route and Mode header. setParams serializes the tax
 * object into a JSONObject through the shared Gson factory, and afterRun reports Successful or
 * Error to the callback with no data attached.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cTax;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateTax extends cRestfulBase {
    /**
     * Public field whose state at the moment setParams runs decides what is sent.
     */
    public cTax tax;

    public cRestfulCreateTax(cTax tax) {

        this.tax = tax;
        // Session token captured once, when the object is built.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE="/tax";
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
                // An invalid response is passed to generateErrorPassThrough, and the return avoids
                // a second, successful callback.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                // No data from the response reaches the caller on success.
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                // Exceptions are logged only with extended logging on, then reported as Error.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            // A null response reports Error when a callback exists.
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }


    @Override
    public JSONObject setParams() {
        Gson base = GsonFactory.createGson();
        // The tax object is turned into a Gson string and re-parsed as a JSONObject.
        String returnValue = base.toJson(tax, cTax.class);
        try {
            return new JSONObject(returnValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only when that parse fails.
        return null;
    }
}
