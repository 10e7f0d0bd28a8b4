/*
 * Fetches every customer of one company from the cloud setup server with a GET request and returns
 * them through the request callback as a cCustomer array. The constructor sets up the request
 * fields, and afterRun parses the reply. The "data" field must be a JSON array, which Gson maps
 * element by element. If "data" is missing or null, success is reported with a zero-length array
 * rather than null. An invalid response goes to generateErrorPassThrough, while a null response or
 * JSON that fails to parse reports Error with a null result.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetCustomers extends cRestfulBase {
    public String companyCode;

    public cRestfulGetCustomers(String companyCode) {
        super();
        this.mRequestKind = RequestKind.GET;
        this.companyCode = companyCode;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For companyCode "C1" the path is "/customer/company/C1".
        this.mSERVICE = "/customer/company/"+this.companyCode;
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
                    // If "data" holds an object instead of an array, getJSONArray throws
                    // JSONException and the catch below reports Error.
                    JSONArray dataarray = json.getJSONArray("data");

                    Gson gson = new GsonBuilder().create();
                    cCustomer[] result = gson.fromJson(dataarray.toString(),cCustomer[].class);
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                } else {
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cCustomer[]{});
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
