/*
 * Downloads the full product list of one company from the cloud setup server and hands it to the
 * request callback as a cProduct array. The constructor sets a read timeout of 60 * 1000 = 60000
 * and a connect timeout of 15 * 1000 = 15000 for this request. afterRun parses the "data" array
 * with org.json and Gson.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cProduct;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetProducts extends cRestfulBase {
    public String companyId;

    /**
     * A companyId of "7" yields "/product/company/7".
     */
    public cRestfulGetProducts(final String companyId) {
        this.mRequestKind = RequestKind.GET;
        this.companyId = companyId;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/product/company/" + this.companyId;
        this.READ_TIMEOUT = 60 * 1000;
        this.CONNECT_TIMEOUT = 15 * 1000;
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse cHttpResponse) {
        if (cHttpResponse != null) {
            try {
                if (cHttpResponse.isValid()) {
                    JSONObject jsonObject = new JSONObject(cHttpResponse.getResponse());
                    JSONArray jsonData = null;
                    // A missing or null "data" gives Successful with a zero-length cProduct array,
                    // never null, so only Error results are null.
                    if ( !jsonObject.isNull("data")) {

                         jsonData = jsonObject.getJSONArray("data");
                        GsonBuilder gsonbuilder = new GsonBuilder();
                        Gson gson = gsonbuilder.create();

                        // Gson builds one cProduct per array element, matching JSON keys to field
                        // names.
                        cProduct[] cResult = gson.fromJson(jsonData.toString(), cProduct[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResult);
                        return;
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cProduct[0]);
                    }
                } else {
                    // An invalid response is passed to the base class, and this method makes no
                    // callback for it.
                    generateErrorPassThrough(cHttpResponse);
                }
            } catch (final JSONException jsonException) {
                // Reached when the body is not valid JSON or "data" is not an array. It is logged
                // only with extended logging enabled and then reported as Error.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, jsonException.toString());

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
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
