/*
 * Creates a customer by POSTing the serialized cCustomer to "/customer" with the "Mode:
 * Maintenance" header. The constructor stores the customer and fixes the method, token, server,
 * path and header. setParams turns the customer field into a JSONObject. afterRun reports
 * Successful or Error to the callback and never returns data. Other invalid replies go to
 * generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateCustomer extends cRestfulBase {

    /**
     * Public and read only in setParams, so it can be replaced until that call.
     */
    public cCustomer customer;

    public cRestfulCreateCustomer(cCustomer customer) {

        this.customer = customer;

        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/customer";

        mReturnInMainThread = false;

        // A new header map for this instance that carries the Mode entry.
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Mode","Maintenance");

    }


    @Override
    public void afterRun(cHttpResponse aResponse) {

        if (aResponse != null) {

            try {

                // A valid reply is enough for success; its body is not read.
                if (aResponse.isValid()) {

                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, null);

                } else {

                    generateErrorPassThrough(aResponse);

                }

            } catch (Exception _ex) {
                // Both a logged exception and a null response below end in the same Error callback
                // with null.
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
        // Serialized with the shared Gson setup, then parsed again into a JSONObject.
        String jsonData = gson.toJson(this.customer,cCustomer.class);

        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned only when that parsing throws a JSONException.
        return null;

    }

    @Override
    public void beforeRun() {

    }

}
