/*
 * Fetches one area record by id from the cloud setup server and returns it to the request callback
 * mapped into a cProduction. The constructor sets up a bodiless GET on "/area/" plus the id.
 * afterRun decodes the "data" object of the response with Gson.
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

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetProduction extends cRestfulBase {
    public String areaId;

    /**
     * An areaId of "3" gives "/area/3". mReturnInMainThread is false, as in the other download
     * requests alongside this one.
     */
    public cRestfulGetProduction(final String areaId) {
        this.mRequestKind = RequestKind.GET;
        this.areaId = areaId;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        this.mSERVICE = "/area/" + this.areaId;
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse cHttpResponse) {
        if (cHttpResponse != null) {
            try {
                if (cHttpResponse.isValid()) {
                    JSONObject jsonObject = new JSONObject(cHttpResponse.getResponse());
                    JSONObject jsonData = null;
                    // When "data" is missing or null the call still succeeds with a new empty
                    // cProduction, so only Error results carry null.
                    if ( !jsonObject.isNull("data")) {
                        jsonData = jsonObject.getJSONObject("data");
                        GsonBuilder gsonbuilder = new GsonBuilder();
                        Gson gson = gsonbuilder.create();
                        cProduction cResult = gson.fromJson(jsonData.toString(), cProduction.class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResult);
                        return;
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cProduction());
                    }
                } else {
                    // Invalid responses go to generateErrorPassThrough, and this method makes no
                    // callback for them.
                    generateErrorPassThrough(cHttpResponse);
                }
            } catch (final JSONException jsonException) {
                // Malformed JSON, or a "data" value that is not an object, lands here. It is
                // logged only when extended logging is on, and then Error is reported.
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
