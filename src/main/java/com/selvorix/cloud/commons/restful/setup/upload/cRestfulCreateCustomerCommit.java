/*
 * POSTs a customer to "/customer/commit" after stamping it with a store id. Unlike the plain
 * customer request, it sends no Maintenance header. setParams writes idStore into the customer
 * object and then serializes it. afterRun maps the reply to Successful or Error with no data and
 * sends invalid replies to generateErrorPassThrough.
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

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateCustomerCommit extends cRestfulBase {

    public cCustomer customer;
    public String idStore;

    /**
     * The store id is held apart from the customer and copied into it only when setParams runs.
     */
    public cRestfulCreateCustomerCommit(cCustomer customer,String idStore) {

        this.customer = customer;
        this.idStore = idStore;

        // The token comes from the session at construction time.
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/customer/commit";

        // No extra header map is created, so this request carries no Mode header.
        mReturnInMainThread = false;

    }


    @Override
    public void afterRun(cHttpResponse aResponse) {

        if (aResponse != null) {

            try {

                // Success is decided by the response's isValid alone.
                if (aResponse.isValid()) {

                    if (mRequestCallback!=null)
                        mRequestCallback.onFinished(this,RequestResultStatus.Successful, null);

                } else {

                    generateErrorPassThrough(aResponse);

                }

            } catch (Exception _ex) {
                // Any exception during handling is reported as Error after optional logging.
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
        // This writes into the caller's cCustomer, so anyone holding that object sees the new
        // idStore afterwards. Calling setParams again writes the same value.
        customer.idStore = this.idStore;
        String jsonData = gson.toJson(this.customer,cCustomer.class);

        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null only when the serialized customer cannot be parsed as a JSONObject.
        return null;

    }

    @Override
    public void beforeRun() {

    }

}
