/*
 * Downloads the info records of every store in a company from the cloud setup server and delivers
 * them as a cStoreInfo array to the request callback. The request is fully configured in the
 * constructor, so beforeRun and setParams add nothing. afterRun decodes the "data" array of a
 * valid response with Gson and uses an empty array when "data" is missing. It reports Error with a
 * null payload for no response or a JSON failure, and passes invalid responses to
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetStoresInfo  extends cRestfulBase {

    public String companyId;

    public cRestfulGetStoresInfo(String companyid) {
        super();
        mRequestKind=RequestKind.GET;
        companyId  = companyid;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // companyid "42" gives "/infoStore/company/42", the list form of the single-store path
        // "/infoStore/" plus an id.
        mSERVICE="/infoStore/company/" + companyId;
        mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse httpresponse) {
        if (httpresponse!=null) {
            try {
                if (httpresponse.isValid()) {
                    JSONObject jobResponse = new JSONObject(httpresponse.getResponse());
                    // Absent or JSON-null "data" reports Successful with new cStoreInfo[0], so
                    // success always carries an array.
                    if (!jobResponse.isNull("data")) {
                        JSONArray jArray = jobResponse.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        // The array's text is parsed again by Gson into cStoreInfo elements, one
                        // per JSON entry in the same order.
                        cStoreInfo[] Data = gson.fromJson(jArray.toString(), cStoreInfo[].class);
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, Data);
                        }
                    } else {
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cStoreInfo[0]);
                        }
                    }
                } else {
                    // This branch makes no callback call itself; any report for an invalid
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
            // Without a response the callback gets Error and a null payload, the same as for a
            // JSON failure.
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
