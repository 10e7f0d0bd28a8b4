/*
 * Retrieves one modifier by its id from the cloud setup server and passes it to the request
 * callback as a cModifier. The constructor prepares the GET request in the base class's fields,
 * and afterRun uses Gson to deserialize the "data" object. When "data" is missing or JSON null, a
 * default cModifier stands in for the result. A null response or a body that fails JSON parsing
 * reports Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cModifier;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetModifier extends cRestfulBase {

    public String modifierId = "";

    public cRestfulGetModifier(String modifierId) {
        mRequestKind = RequestKind.GET;
        this.modifierId = modifierId;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Example: modifierId "9" gives "/modifier/9". A null id is concatenated as
        // "/modifier/null".
        mSERVICE = "/modifier/" + this.modifierId;

        mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject jObj = new JSONObject(httpResponse.getResponse());
                    // Guards getJSONObject, which would throw for a missing key. A present but
                    // non-object "data" still throws and is reported as Error.
                    if (!jObj.isNull("data")) {
                        JSONObject data = jObj.getJSONObject("data");
                        cModifier result = (new GsonBuilder().create()).fromJson(data.toString(), cModifier.class);
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cModifier());
                    }
                } else generateErrorPassThrough(httpResponse);
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
