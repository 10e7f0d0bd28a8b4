/*
 * Fetches one customer of one company from the cloud setup server with a GET request and hands it
 * back through the request callback as a cCustomer. The constructor fills in the request kind,
 * session token, server and service path used by the cRestfulBase machinery, and afterRun turns
 * the reply into a result. A valid reply's "data" object is mapped with Gson. A missing or
 * JSON-null "data" still counts as success but yields a new empty cCustomer. A null response or
 * malformed JSON reports Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetCustomerByCode extends cRestfulBase {
    public String companyCode;
    public String customerCode;

    public cRestfulGetCustomerByCode(String companyCode, String customerCode) {
        super();
        this.mRequestKind = RequestKind.GET;
        this.companyCode = companyCode;
        this.customerCode = customerCode;
        // The session token is read once, when the request object is built.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // With companyCode "C1" and customerCode "K7" the path becomes "/customer/company/C1/K7";
        // the codes are joined exactly as given, with no encoding.
        this.mSERVICE = "/customer/company/"+this.companyCode+"/"+this.customerCode;
        this.mReturnInMainThread = false;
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

                JSONObject json = new JSONObject(response.getResponse());
                if (!json.isNull("data")) {
                    JSONObject dat = json.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    cCustomer result = gson.fromJson(dat.toString(),cCustomer.class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                } else {
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cCustomer());
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
