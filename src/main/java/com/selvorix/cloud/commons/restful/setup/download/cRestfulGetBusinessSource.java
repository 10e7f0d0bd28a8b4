/*
 * Fetches one business source by id from the cloud setup server and hands it to the registered
 * callback as a cBusinessSource. The constructor builds a GET whose path embeds the id, setParams
 * supplies nothing, and afterRun reads the reply's data object with a default Gson. A missing or
 * null data field yields an empty cBusinessSource with Successful status. A null response or
 * malformed JSON yields Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cBusinessSource;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetBusinessSource extends cRestfulBase {
    public String businessSourceId;

    public cRestfulGetBusinessSource(String businessSourceId) {
        this.mRequestKind = RequestKind.GET;

        this.businessSourceId = businessSourceId;

        this.mTOKEN = getSessionToken();

        this.mSERVER = cCloudServices.getCloudSetupServer();

        // The id is concatenated as is, so id 42 gives /businessSource/42 and a null id gives
        // /businessSource/null.
        this.mSERVICE = "/businessSource/" + this.businessSourceId;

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
                    // An invalid response leaves afterRun here without a direct callback call;
                    // reporting is left to generateErrorPassThrough.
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
                    cBusinessSource res = gson.fromJson(auxItem, cBusinessSource.class);

                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, res);
                } else {
                    // The callback receives a fresh empty object rather than null, so Successful
                    // never comes with a null result from this method.
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cBusinessSource());
                }

            } catch (JSONException jsEx) {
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
        // Returns null, so no JSON parameters go with the request; the id travels only in the
        // service path.
        return null;
    }
}
