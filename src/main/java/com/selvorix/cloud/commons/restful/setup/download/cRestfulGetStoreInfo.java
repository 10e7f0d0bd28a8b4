/*
 * Reads the info record of one store from the cloud setup server and hands it to the request
 * callback as a cStoreInfo. The constructor sets the complete GET request, so beforeRun and
 * setParams are empty and no body is sent. afterRun parses a valid response, decodes the "data"
 * object with Gson and reports Successful. A missing "data" gives a default cStoreInfo, no
 * response or a JSONException gives Error with null, and an invalid response goes to
 * generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cStoreInfo;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetStoreInfo  extends cRestfulBase {

    public String storeId;

    public cRestfulGetStoreInfo(String storeid) {
        super();
        mRequestKind=RequestKind.GET;
        storeId  = storeid;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // storeid "3" yields "/infoStore/3"; the id is inserted unchanged.
        mSERVICE="/infoStore/" + storeId;
        mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse httpresponse) {
        if (httpresponse!=null) {
            try {
                if (httpresponse.isValid()) {
                    JSONObject jobResponse = new JSONObject(httpresponse.getResponse());
                    // Both a missing key and a JSON null count as no data, which is still a
                    // success.
                    if (!jobResponse.isNull("data")) {
                        // A "data" value that is not an object throws here, and the catch below
                        // turns that into an Error result.
                        JSONObject jObj = jobResponse.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cStoreInfo Data = gson.fromJson(jObj.toString(), cStoreInfo.class);
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, Data);
                        }
                    } else {
                        if (mRequestCallback!=null) {
                            // The default-constructed cStoreInfo keeps the success payload
                            // non-null, so callers must tell an empty record apart by its fields.
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cStoreInfo());
                        }
                    }
                } else {
                    generateErrorPassThrough(httpresponse);
                }
            } catch (JSONException auxErr) {
                // The exception is logged only when extended logging is on; the Error callback
                // runs regardless.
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
