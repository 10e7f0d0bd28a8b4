/*
 * Lists all sale orders of a company from the cloud setup server and returns them to the request
 * callback as a cSaleOrder array. Construction configures the GET completely, including
 * mNoDocumentsFriendly, so beforeRun and setParams are empty. afterRun decodes a valid response's
 * "data" array with Gson and substitutes an empty array when "data" is missing. It reports Error
 * with null when there is no response or the JSON is malformed, and hands invalid responses to
 * generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cSaleOrder;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetSaleOrders extends cRestfulBase {

    public String companyId;

    public cRestfulGetSaleOrders(String companyid) {
        super();
        mRequestKind = RequestKind.GET;
        companyId = companyid;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/saleOrder/company/" + companyId;
        mReturnInMainThread = false;
        // Set on top of the usual settings; nothing in this class reads it, so its effect comes
        // from code outside it.
        mNoDocumentsFriendly = true;
    }

    @Override
    public void afterRun(cHttpResponse httpresponse) {
        if (httpresponse != null) {
            try {
                if (httpresponse.isValid()) {
                    JSONObject jobResponse = new JSONObject(httpresponse.getResponse());
                    // Absent or JSON-null "data" becomes Successful with new cSaleOrder[0], which
                    // looks the same to the caller as an empty array sent by the server.
                    if (!jobResponse.isNull("data")) {
                        JSONArray jArray = jobResponse.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        // The array is turned back into text with toString and parsed again by
                        // Gson, so element fields follow Gson's mapping of cSaleOrder.
                        cSaleOrder[] Data = gson.fromJson(jArray.toString(), cSaleOrder[].class);
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, Data);
                        }
                    } else {
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cSaleOrder[0]);
                        }
                    }
                } else {
                    generateErrorPassThrough(httpresponse);
                }
            } catch (JSONException auxErr) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, auxErr.toString());
                // The null check keeps a request without a callback from throwing; its result is
                // then simply dropped.
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            if (mRequestCallback != null) {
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
