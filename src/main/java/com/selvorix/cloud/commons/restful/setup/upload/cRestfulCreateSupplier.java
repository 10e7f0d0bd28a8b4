/*
 * Sends a cSupplier to "/supplier" on the cloud setup server as a POST and reports the outcome
 * through the request callback. The constructor sets the token, method, server, route and Mode
 * header. setParams converts the supplier into a JSONObject via the shared Gson factory, and
 * afterRun reports Successful or Error without reading the reply body.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cSupplier;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateSupplier extends cRestfulBase {
    /**
     * Public, so it can be swapped before the request runs; setParams reads it when called.
     */
    public cSupplier supplier;

    public cRestfulCreateSupplier(cSupplier supplier) {

        this.supplier = supplier;
        // The token value is taken at construction time.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE="/supplier";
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
                // An invalid response is forwarded to generateErrorPassThrough, and the return
                // keeps the success callback from running as well.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                // Success is signalled with a null payload.
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                // The Log.e output depends on extended logging; the Error callback is sent
                // regardless.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            // Without a callback, a null response is never reported.
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }


    @Override
    public JSONObject setParams() {
        Gson base = GsonFactory.createGson();
        // The Gson string is built from the declared class cSupplier.class, then parsed back into
        // org.json form.
        String returnValue = base.toJson(supplier, cSupplier.class);
        try {
            return new JSONObject(returnValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null only follows a JSONException.
        return null;
    }
}
