/*
 * Fetches one currency by id from the cloud setup server and hands it to the callback as a
 * cCurrency. The constructor builds a GET with the id in the path, setParams supplies no body, and
 * afterRun maps the data object onto the struct with a default Gson. A missing or null data field
 * still yields Successful, carrying an empty cCurrency. A null response or JSON that cannot be
 * parsed yields Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCurrency;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetCurrency extends cRestfulBase {

    public String currencyId;


    public cRestfulGetCurrency(String currencyId) {
        this.mRequestKind = RequestKind.GET;

        this.currencyId = currencyId;

        this.mTOKEN = getSessionToken();

        this.mSERVER = cCloudServices.getCloudSetupServer();

        // The id is appended directly, so id 3 gives /currency/3 and a null id gives
        // /currency/null.
        this.mSERVICE = "/currency/" + this.currencyId;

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
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject jmain = new JSONObject(response.getResponse());

                if (!jmain.isNull("data")) {
                    // getJSONObject throws when data is an array or a scalar, sending control to
                    // the Error branch.
                    JSONObject jitem = jmain.getJSONObject("data");

                    String auxItem = jitem.toString();
                    GsonBuilder builder;

                    builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cCurrency res = gson.fromJson(auxItem, cCurrency.class);

                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, res);
                } else {
                    // An empty cCurrency is delivered instead of null, so a Successful result from
                    // this method is always an object.
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cCurrency());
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
        // Returns null because nothing besides the path id is sent.
        return null;
    }

}
