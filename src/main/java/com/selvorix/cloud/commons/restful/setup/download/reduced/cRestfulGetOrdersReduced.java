/*
 * Requests a company's reduced kitchen orders from the cloud setup server and returns them as
 * cOrderReduced objects. The constructor sets GET, the session token, the setup server and the
 * "/kitchenOrder/company/" path. setParams and beforeRun contribute nothing. afterRun reads the
 * "data" array from a valid reply, maps it with Gson and calls onFinished. It substitutes an empty
 * array when "data" is missing or null.
 */
package com.selvorix.cloud.commons.restful.setup.download.reduced;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.reduced.cOrderReduced;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetOrdersReduced extends cRestfulBase {
    public String company;

    public cRestfulGetOrdersReduced(String company) {
        this.mRequestKind = RequestKind.GET;
        this.company = company;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // The path segment is "kitchenOrder", so company "3" gives "/kitchenOrder/company/3".
        this.mSERVICE = "/kitchenOrder/company/" + this.company;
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

        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject object = new JSONObject(httpResponse.getResponse());
                    // A missing or null "data" counts as Successful with zero orders, so on
                    // success the callback always gets an array rather than null.
                    if (!object.isNull("data")) {
                        final JSONArray data = object.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        cOrderReduced[] details = gson.fromJson(data.toString(), cOrderReduced[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, details);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cOrderReduced[0]);
                    }
                } else {
                    // Replies that fail isValid are not parsed here; the base helper decides what
                    // the callback receives.
                    generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                if ((psCommon.INSTANCE.isExtendedLog())) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            // Reached only when httpResponse is null; Error arrives with a null payload, unlike
            // the empty array of the success path.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
