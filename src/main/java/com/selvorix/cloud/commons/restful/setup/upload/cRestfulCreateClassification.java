/*
 * Creates a classification on the setup server by POSTing it, serialized as JSON, to "/group". The
 * request also carries a "Mode: Maintenance" header. The constructor stores the object and sets up
 * the request. setParams serializes whatever the classification field refers to at the time it is
 * called. afterRun reports Successful with no data for a valid response, Error for a null response
 * or any exception, and passes other replies to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cClassification;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateClassification extends cRestfulBase {

    /**
     * A public field, so the object can be replaced before setParams serializes it.
     */
    public cClassification classification;

    public cRestfulCreateClassification(cClassification classification) {

        this.classification = classification;

        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/group";

        mReturnInMainThread = false;

        // The extra header map is created fresh for each request, so adding headers here does not
        // affect other instances.
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Mode","Maintenance");

    }


    @Override
    public void afterRun(cHttpResponse aResponse) {

        if (aResponse != null) {

            try {

                if (aResponse.isValid()) {

                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, null);

                } else {

                    // Invalid replies do not reach the callback from this method;
                    // generateErrorPassThrough takes them.
                    generateErrorPassThrough(aResponse);

                }

            } catch (Exception _ex) {
                // Catching Exception means any runtime failure during handling is also reported as
                // Error.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG,_ex.toString());

                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }

        } else {
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject setParams() {

        Gson gson = GsonFactory.createGson();
        // The whole cClassification is serialized with the shared Gson setup from GsonFactory.
        String jsonData = gson.toJson(this.classification, cClassification.class);

        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null is returned only when the Gson output cannot be parsed into a JSONObject.
        return null;
    }

    @Override
    public void beforeRun() {

    }

}
