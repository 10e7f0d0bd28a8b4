/*
 * Fetches a single customer by id from the cloud setup server and delivers it to the callback as a
 * cCustomer. The constructor builds a GET whose path carries the id, setParams supplies nothing,
 * and afterRun converts the reply's data object with a default Gson. A reply whose data is missing
 * or JSON null is still Successful and carries an empty cCustomer. A null response or malformed
 * JSON is reported as Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetCustomer extends cRestfulBase {
    public String customerId;

    public cRestfulGetCustomer(String customerId) {
        this.mRequestKind = RequestKind.GET;

        this.customerId = customerId;

        this.mTOKEN = getSessionToken();

        this.mSERVER = cCloudServices.getCloudSetupServer();

        // For customer id 15 the path is /customer/15; a null id produces /customer/null because
        // of string concatenation.
        this.mSERVICE = "/customer/" + this.customerId;

        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (!response.isValid()) {
                    // Invalid responses exit afterRun here with no direct callback call;
                    // generateErrorPassThrough is left to report them.
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject jmain = new JSONObject(response.getResponse());

                if (!jmain.isNull("data")) {
                    JSONObject jitem = jmain.getJSONObject("data");

                    String auxItem = jitem.toString();
                    GsonBuilder builder;

                    builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cCustomer res = gson.fromJson(auxItem, cCustomer.class);

                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, res);
                } else {
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cCustomer());
                }

            } catch (JSONException jsEx) {
                // Logging happens only in extended-log mode, but the Error callback below runs
                // regardless.
                if (psCommon.INSTANCE.isExtendedLog())
                    android.util.Log.e(TAG,jsEx.toString());

                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // No parameters are built, since the customer id already sits in the service path.
        return null;
    }
}
