/*
 * Fetches a company's discount list from the cloud setup server and passes it to the request
 * callback as a cDiscount array. The constructor fixes the GET path and server and reads the
 * session token. The base class then runs the request and hands the response to afterRun, which
 * decodes the "data" array with Gson. Most outcomes end in mRequestCallback.onFinished; a response
 * that fails isValid goes to generateErrorPassThrough instead.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDiscount;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetDiscounts extends cRestfulBase {
    public String companyId;

    public cRestfulGetDiscounts(String companyId) {
        this.mRequestKind = RequestKind.GET;
        this.companyId = companyId;

        // The token is read once, here, so a session token that changes after construction is not
        // used by this request.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // companyId is appended without encoding; for example "42" gives "/discount/company/42",
        // and a null id gives "/discount/company/null".
        this.mSERVICE = "/discount/company/" + this.companyId;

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

                    // isNull is true for a missing "data" key and for JSON null alike, so both
                    // count as success with an empty array rather than a null result.
                    if (!respJSON.isNull("data")) {
                        JSONArray dataJSON = respJSON.getJSONArray("data");

                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        final Gson gson = gsonBuilder.create();
                        cDiscount[] result = gson.fromJson(dataJSON.toString(), cDiscount[].class);

                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cDiscount[] {});
                    }
                } else {
                    this.generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                // Reached when the body is not a JSON object or "data" is not an array; the
                // callback then gets Error with a null result.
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
