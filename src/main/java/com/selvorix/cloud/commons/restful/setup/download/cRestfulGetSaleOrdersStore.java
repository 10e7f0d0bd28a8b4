/*
 * Downloads the sale orders of one store within a company from the cloud setup server and delivers
 * them as a cSaleOrder array to the request callback. All settings, including
 * mNoDocumentsFriendly, are fixed at construction, leaving beforeRun and setParams with nothing to
 * do. afterRun decodes the "data" array of a valid response with Gson, uses an empty array when
 * "data" is absent, passes invalid responses to generateErrorPassThrough, and reports Error with a
 * null payload for a missing response or a JSON failure.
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

public class cRestfulGetSaleOrdersStore extends cRestfulBase {

    public String companyId;
    public String storeId;

    public cRestfulGetSaleOrdersStore(String companyid, String storeid) {
        super();
        mRequestKind=RequestKind.GET;
        companyId = companyid;
        storeId = storeid;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Company comes first, then store: companyid "7" and storeid "3" give
        // "/saleOrder/company/store/7/3", so swapping the arguments asks for a different resource.
        mSERVICE="/saleOrder/company/store/" + companyId + "/" + storeId;
        mReturnInMainThread = false;
        // Set in addition to the common settings; it is not read in this class, so what it changes
        // lies outside it.
        mNoDocumentsFriendly = true;
    }

    @Override
    public void afterRun(cHttpResponse httpresponse) {
        if (httpresponse!=null) {
            try {
                if (httpresponse.isValid()) {
                    JSONObject jobResponse = new JSONObject(httpresponse.getResponse());
                    // A missing or JSON-null "data" is Successful with an empty array, so a store
                    // with no orders needs no special case in the caller.
                    if (!jobResponse.isNull("data")) {
                        JSONArray jArray = jobResponse.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        cSaleOrder[] Data = gson.fromJson(jArray.toString(), cSaleOrder[].class);
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, Data);
                        }
                    } else {
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cSaleOrder[0]);
                        }
                    }
                } else {
                    generateErrorPassThrough(httpresponse);
                }
            } catch (JSONException auxErr) {
                // The log line depends on the extended-log setting, but the Error callback below
                // runs either way.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, auxErr.toString());
                if (mRequestCallback!=null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            // The Error payload is null both here and in the catch, so callers must check for null
            // before treating the payload as an array.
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
