/*
 * Retrieves one company's reduced modifiers from the cloud setup server and delivers them as a
 * cModifierReduced array through mRequestCallback. The constructor prepares a GET with the session
 * token and a company-specific path, and setParams sends no body. afterRun parses the JSON reply
 * and unwraps its "data" array with Gson. Each outcome reported here is guarded by a null check on
 * mRequestCallback, so without a callback the result is dropped.
 */
package com.selvorix.cloud.commons.restful.setup.download.reduced;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.reduced.cModifierReduced;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetModifiersReduced extends cRestfulBase {
    public String company;

    public cRestfulGetModifiersReduced(String company) {
        this.mRequestKind = RequestKind.GET;
        this.company = company;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // The path is "/modifier/company/" plus the company, for example "/modifier/company/15".
        this.mSERVICE = "/modifier/company/" + this.company;
        this.mReturnInMainThread = false;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        // A null response means no reply reached this object, so it is reported as Error with no
        // payload.
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject object = new JSONObject(httpResponse.getResponse());
                    if (!object.isNull("data")) {
                        final JSONArray data = object.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        // Gson maps the "data" array text to one cModifierReduced per element,
                        // keeping the array's order.
                        cModifierReduced[] details = gson.fromJson(data.toString(), cModifierReduced[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, details);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cModifierReduced[0]);
                    }
                } else {
                    generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                // JSONException comes from new JSONObject on a body that is not an object, or from
                // getJSONArray when "data" is not an array.
                if ((psCommon.INSTANCE.isExtendedLog())) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
