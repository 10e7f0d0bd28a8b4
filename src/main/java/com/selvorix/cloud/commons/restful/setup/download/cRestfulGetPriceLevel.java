/*
 * Fetches one cPriceLevel by its rate code from the cloud setup server for the request callback.
 * The constructor sets the GET kind, the session token, the server and the "/rate/" path. afterRun
 * checks validity and parses the "data" object with Gson. It reports Successful with the result or
 * an empty cPriceLevel, or Error with null when the response is null or cannot be parsed.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPriceLevel extends cRestfulBase {

    public String rateCode;

    public cRestfulGetPriceLevel(String rateCode) {
        super();

        mRequestKind = RequestKind.GET;
        this.rateCode = rateCode;
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // The service uses "/rate/" with the field rateCode, so "R2" gives "/rate/R2".
        mSERVICE = "/rate/" + this.rateCode;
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
                    // Invalid responses stop here and never reach the JSON parsing or the callback
                    // in this method.
                    generateErrorPassThrough(httpResponse);
                    return;
                } else {
                    JSONObject jsonResponse = new JSONObject(httpResponse.getResponse());
                    if (!jsonResponse.isNull("data")) {
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cPriceLevel result = gson.fromJson(jsonData.toString(), cPriceLevel.class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cPriceLevel());
                    }
                }
            } catch (JSONException exception) {
                // JSONException covers unparseable text and a "data" value that is not an object.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,exception.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public JSONObject setParams() {
        // There is no request body; the rate code is carried in the path.
        return null;
    }
}
