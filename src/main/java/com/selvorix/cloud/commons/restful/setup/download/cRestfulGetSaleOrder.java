/*
 * Retrieves a single sale order by id from the cloud setup server and passes it to the request
 * callback as a cSaleOrder. The constructor sets every request setting, so beforeRun and setParams
 * stay empty and no JSON body is sent. In afterRun a valid response is parsed, its "data" object
 * is decoded with Gson, and the callback is told Successful. A missing response or a JSONException
 * yields Error with null, and an invalid response goes to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartment;
import com.selvorix.cloud.commons.structs.setup.cSaleOrder;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetSaleOrder extends cRestfulBase {

    public String saleOrderId;

    public cRestfulGetSaleOrder(String saleorderid) {
        super();
        mRequestKind=RequestKind.GET;
        saleOrderId  = saleorderid;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // saleorderid "A1" yields "/saleOrder/A1"; the id is not encoded here, so its characters
        // go into the path unchanged.
        mSERVICE="/saleOrder/" + saleOrderId;
        mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse httpresponse) {
        if (httpresponse!=null) {
            try {
                if (httpresponse.isValid()) {
                    JSONObject jobResponse = new JSONObject(httpresponse.getResponse());
                    // A missing or JSON-null "data" still reports Successful, so callers cannot
                    // tell an empty order from a real one by status alone.
                    if (!jobResponse.isNull("data")) {
                        // getJSONObject throws when "data" is an array or a scalar, and that ends
                        // in the Error callback through the catch.
                        JSONObject jObj = jobResponse.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cSaleOrder Data = gson.fromJson(jObj.toString(), cSaleOrder.class);
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, Data);
                        }
                    } else {
                        if (mRequestCallback!=null) {
                            // On this path the payload is an empty cSaleOrder.
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cSaleOrder());
                        }
                    }
                } else {
                    // This branch never calls mRequestCallback itself; any report for an invalid
                    // response comes from generateErrorPassThrough.
                    generateErrorPassThrough(httpresponse);
                }
            } catch (JSONException auxErr) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, auxErr.toString());
                if (mRequestCallback!=null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            if (mRequestCallback!=null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
