/*
 * Fetches the list of currencies with a GET and hands it to the request callback as a cCurrency
 * array. It is the only request in this package that targets the system server rather than the
 * license server. It takes no arguments, so the path is fixed, and setParams returns null, so no
 * body is sent. afterRun decodes the reply's "data" array with Gson, and a missing or null "data"
 * yields an empty array. A missing reply or unreadable JSON gives Error with null, and an invalid
 * reply is passed to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.bundles;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.bundles.cCurrency;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetSystemCurrencies extends cRestfulBase {
    public cRestfulGetSystemCurrencies() {
        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mRequestKind = RequestKind.GET;
        mTOKEN = getSessionToken();

        // Uses getCloudSystemServer, while every other request in this package uses
        // getCloudLicenseServer.
        mSERVER = cCloudServices.getCloudSystemServer();
        mSERVICE = "/currencyGlobal";

        mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {}
    @Override
    public void afterRun(cHttpResponse pRequestResult) {
        try {
            if (pRequestResult!=null) {
                if (!pRequestResult.isValid()) {
                    generateErrorPassThrough(pRequestResult);
                    return;
                };
                JSONObject result = new JSONObject(pRequestResult.getResponse());
                // A missing or null "data" still yields Successful, with new cCurrency[0], so the
                // caller receives an empty array rather than null.
                if (!result.isNull("data")) {
                    // The array named users holds the currency entries. getJSONArray throws
                    // JSONException if "data" is not an array, which sends control to the catch
                    // below.
                    JSONArray users = result.getJSONArray("data");
                    Gson gsonGS = new GsonBuilder().create();
                    cCurrency[] currentCurrencys = gsonGS.fromJson(users.toString(),cCurrency[].class);

                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, currentCurrencys);
                    }
                } else {
                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cCurrency[0]);
                    }
                }
            } else {
                if (this.mRequestCallback != null) {
                    this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG,e.toString());
            if (this.mRequestCallback!=null) {
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
