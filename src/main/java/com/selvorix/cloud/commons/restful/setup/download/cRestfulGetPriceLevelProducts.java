/*
 * Lists the rate products of one rate within a company from the cloud setup server and returns a
 * cPriceLevelProduct array to the request callback. Unlike the single-code requests, the GET path
 * takes two segments: company, then rate. afterRun parses the "data" array with Gson and reports
 * Successful with it, or with a zero-length array when "data" is absent. A null response or a JSON
 * failure reports Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPriceLevelProduct;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPriceLevelProducts extends cRestfulBase {

    public String companyId, rateId;

    public cRestfulGetPriceLevelProducts(String companyId, String rateId) {
        super();

        mRequestKind = RequestKind.GET;
        this.companyId = companyId;
        this.rateId = rateId;
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Order matters: company comes first, then rate, so company "C7" and rate "R2" give
        // "/rateProduct/company/rate/C7/R2". A null id becomes the text "null" in the path.
        mSERVICE = "/rateProduct/company/rate/" + this.companyId + "/" + this.rateId;
        mReturnInMainThread = false;

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null)
        {
            try {
                if (!httpResponse.isValid())
                {
                    // Invalid responses are handed on without being parsed.
                    generateErrorPassThrough(httpResponse);
                    return;
                } else {
                    JSONObject jsonResponse = new JSONObject(httpResponse.getResponse());
                    if (!jsonResponse.isNull("data")) {
                        JSONArray jsonData = jsonResponse.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        // Each element of "data" becomes one cPriceLevelProduct, in array order.
                        cPriceLevelProduct[] result = gson.fromJson(jsonData.toString(), cPriceLevelProduct[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cPriceLevelProduct[0]);
                    }
                }
            } catch (JSONException exception) {
                // Logging depends on the extended-log setting; the Error callback does not.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,exception.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
