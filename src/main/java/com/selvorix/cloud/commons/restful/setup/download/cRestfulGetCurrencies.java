/*
 * Downloads the currencies a company has on the cloud setup server and delivers them to the
 * callback as a cCurrency array. The constructor fixes a GET on a company-scoped currency path,
 * setParams contributes nothing, and afterRun reads data as a JSON array using a default Gson.
 * When data is absent or JSON null the callback gets Successful with a zero-length array. A null
 * response or malformed JSON gives Error with a null result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCurrency;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetCurrencies extends cRestfulBase {

    public String companyId;


    public cRestfulGetCurrencies(String companyId) {
        this.mRequestKind = RequestKind.GET;

        this.companyId = companyId;

        this.mTOKEN = getSessionToken();

        this.mSERVER = cCloudServices.getCloudSetupServer();

        // With companyId ABC the service path becomes /currency/company/ABC; no URL encoding is
        // applied.
        this.mSERVICE = "/currency/company/" + this.companyId;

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
                    // An invalid response ends afterRun here with no direct callback;
                    // generateErrorPassThrough handles what happens next.
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject jmain = new JSONObject(response.getResponse());

                if (!jmain.isNull("data")) {
                    // If data holds an object instead of an array, getJSONArray throws and the
                    // catch below reports Error.
                    JSONArray jitem = jmain.getJSONArray("data");

                    String auxItem = jitem.toString();
                    GsonBuilder builder;

                    builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cCurrency[] res = gson.fromJson(auxItem, cCurrency[].class);

                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, res);
                } else {
                    // An empty array stands in for "no currencies" so that a Successful result is
                    // never null.
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cCurrency[0]);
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
        return null;
    }

}
