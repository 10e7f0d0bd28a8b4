/*
 * Fetches every employee of a company from the cloud setup server and delivers them as a cEmployee
 * array through the request callback. The constructor fixes the path and reads the session token,
 * and afterRun decodes the "data" array with Gson. A response that fails isValid goes to
 * generateErrorPassThrough. A null response, or a body that is not valid JSON of the expected
 * shape, reports Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cEmployee;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetEmployees extends cRestfulBase {
    public String companyId;

    public cRestfulGetEmployees(String companyId) {
        this.mRequestKind = RequestKind.GET;
        this.companyId = companyId;

        // Read once at construction; a token refreshed later is not picked up.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For example companyId "42" gives "/employee/company/42"; the id is not URL-encoded.
        this.mSERVICE = "/employee/company/" + this.companyId;

        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject respJSON = new JSONObject(httpResponse.getResponse());

                    // A missing key and JSON null both take the else branch, which reports success
                    // with an empty array, never null.
                    if (!respJSON.isNull("data")) {
                        // If "data" is an object rather than an array, this throws JSONException
                        // and the callback gets Error.
                        JSONArray dataJSON = respJSON.getJSONArray("data");

                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        final Gson gson = gsonBuilder.create();
                        cEmployee[] result = gson.fromJson(dataJSON.toString(), cEmployee[].class);

                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cEmployee[] {});
                    }
                } else {
                    this.generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                // Also reached when the body is not a JSON object at all; logging happens only
                // when extended logging is on.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error,  null);
            }
        } else {
            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error,  null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
