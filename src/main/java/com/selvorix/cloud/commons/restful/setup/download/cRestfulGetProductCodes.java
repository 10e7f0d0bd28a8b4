/*
 * Downloads all product codes for one company from the cloud setup server and returns them to the
 * request callback as a cProductCode array. It works like the other download requests here, but
 * raises the connect and read timeouts in its constructor. afterRun unwraps the "data" array with
 * org.json and maps it with Gson.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cProductCode;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetProductCodes extends cRestfulBase {
    public String companyId;

    public cRestfulGetProductCodes(final String companyId) {
        this.mRequestKind = RequestKind.GET;
        this.companyId = companyId;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // A company id of "7" gives "/product/company/codes/7".
        this.mSERVICE = "/product/company/codes/" + this.companyId;
        this.mReturnInMainThread = false;
        // The connect timeout is set to 30 * 1000 = 30000 and the read timeout to 60 * 1000 =
        // 60000. These override the inherited values for this request only, since the result can
        // be a whole company's code list.
        this.CONNECT_TIMEOUT = 30 * 1000;
        this.READ_TIMEOUT = 60 * 1000;
    }

    @Override
    public void afterRun(cHttpResponse cHttpResponse) {
        if (cHttpResponse != null) {
            try {
                if (cHttpResponse.isValid()) {
                    JSONObject jsonObject = new JSONObject(cHttpResponse.getResponse());
                    JSONArray jsonData = null;
                    // No "data", or a null one, is still Successful and gives an empty
                    // cProductCode array instead of null.
                    if ( !jsonObject.isNull("data")) {
                        jsonData = jsonObject.getJSONArray("data");
                        GsonBuilder gsonbuilder = new GsonBuilder();
                        Gson gson = gsonbuilder.create();
                        cProductCode[] cResult = gson.fromJson(jsonData.toString(), cProductCode[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResult);
                        return;
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cProductCode[0]);
                    }
                } else {
                    generateErrorPassThrough(cHttpResponse);
                }
            } catch (final JSONException jsonException) {
                // A body that is not JSON, or a "data" that is not an array, ends up here and is
                // reported as Error with a null result.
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
