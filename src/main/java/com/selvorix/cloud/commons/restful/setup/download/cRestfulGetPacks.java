/*
 * Requests the packs listed for a company from the cloud setup server and delivers them to the
 * request callback as a cPack array. The constructor builds the GET from the company code and the
 * session token. afterRun parses the reply: it passes an invalid response to
 * generateErrorPassThrough, and otherwise reports Successful with an array or Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPack;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPacks extends cRestfulBase {

    public String companyCode;

    public cRestfulGetPacks(String companyCode) {
        super();

        mRequestKind = RequestKind.GET;
        // Set before the path is built: company "C7" gives "/pack/company/C7".
        this.companyCode = companyCode;
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/pack/company/" + this.companyCode;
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
                    generateErrorPassThrough(httpResponse);
                    return;
                } else {
                    JSONObject jsonResponse = new JSONObject(httpResponse.getResponse());
                    if (!jsonResponse.isNull("data")) {
                        // getJSONArray throws JSONException if "data" holds an object or any other
                        // non-array value, and that lands in the catch below.
                        JSONArray jsonData = jsonResponse.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        cPack[] result = gson.fromJson(jsonData.toString(), cPack[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                    } else {
                        // Missing or null "data" yields a zero-length array, so callers can loop
                        // over a successful result without checking for null.
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cPack[0]);
                    }
                }
            } catch (JSONException exception) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,exception.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            // A null response is reported as Error with a null payload, the same as a parse
            // failure.
            if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
