/*
 * Fetches all areas of one company from the cloud setup server and passes them to the request
 * callback as a cProduction array. afterRun turns the response's "data" array into that array with
 * Gson. It sends an empty array when "data" is missing or null, and sends Error with null on a
 * null response or a JSON failure.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cProduction;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetProductions extends cRestfulBase {
    public String companyId;

    /**
     * A companyId of "7" produces "/area/company/7". The token is taken from the session once, in
     * this constructor.
     */
    public cRestfulGetProductions(final String companyId) {
        this.mRequestKind = RequestKind.GET;
        this.companyId = companyId;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/area/company/" + this.companyId;
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse cHttpResponse) {
        if (cHttpResponse != null) {
            try {
                if (cHttpResponse.isValid()) {
                    JSONObject jsonObject = new JSONObject(cHttpResponse.getResponse());
                    JSONArray jsonData = null;
                    if ( !jsonObject.isNull("data")) {
                        jsonData = jsonObject.getJSONArray("data");
                        GsonBuilder gsonbuilder = new GsonBuilder();
                        Gson gson = gsonbuilder.create();
                        // Each array element is mapped to one cProduction by field name. The
                        // callback then runs once, because the else branch below is not reached.
                        cProduction[] cResult = gson.fromJson(jsonData.toString(), cProduction[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResult);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cProduction[0]);
                    }
                } else {
                    // This method does not call the callback for an invalid response; the base
                    // class handles it.
                    generateErrorPassThrough(cHttpResponse);
                }
            } catch (final JSONException jsonException) {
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

    /**
     * No setup is needed before the request, and setParams below supplies no body for this GET.
     */
    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
