package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cOrder;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads all kitchen orders of a company from the cloud setup server and delivers them as a
 * cOrder array through the request callback. The constructor fills the base class's GET request
 * fields. afterRun uses Gson to deserialize the "data" array. A missing or null "data" gives an
 * empty array with Successful status. A null response or malformed JSON gives Error with a null
 * result, and other non-valid responses go to generateErrorPassThrough.
 */
public class cRestfulGetOrders extends cRestfulBase {

    public String companyId = "";

    public cRestfulGetOrders(String companyId) {
        mRequestKind = RequestKind.GET;
        this.companyId = companyId;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Example: companyId "42" gives "/kitchenOrder/company/42". The token above is read once,
        // at construction.
        mSERVICE = "/kitchenOrder/company/" + this.companyId;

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
                    if (!jObj.isNull("data")) {
                        JSONArray data = jObj.getJSONArray("data");
                        cOrder[] result = (new GsonBuilder().create()).fromJson(data.toString(), cOrder[].class);
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        // Returning an empty array rather than null lets callers iterate the
                        // result without a null check on success.
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cOrder[0]);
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
