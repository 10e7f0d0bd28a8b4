/*
 * Fetches every language configured for a company from the cloud setup server and delivers them as
 * a cLanguage array through the request callback. The constructor fixes the path and reads the
 * session token, and afterRun decodes the "data" array with Gson. A response that fails isValid
 * goes to generateErrorPassThrough. A null response or malformed JSON reports Error with a null
 * result.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cLanguage;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetLanguages extends cRestfulBase {
    public String companyId;

    public cRestfulGetLanguages(String companyId) {
        this.mRequestKind = RequestKind.GET;
        this.companyId = companyId;

        // The token is taken once at construction time.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For example companyId "42" gives "/language/company/42"; the id is not URL-encoded.
        this.mSERVICE = "/language/company/" + this.companyId;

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

                    // A missing or null "data" reports success with an empty array, so callers can
                    // iterate the result without a null check on this path.
                    if (!respJSON.isNull("data")) {
                        // An object in "data" makes this throw JSONException, which reports Error.
                        JSONArray dataJSON = respJSON.getJSONArray("data");

                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        final Gson gson = gsonBuilder.create();
                        cLanguage[] result = gson.fromJson(dataJSON.toString(), cLanguage[].class);

                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cLanguage[] {});
                    }
                } else {
                    this.generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                // Also reached when the body is not a JSON object; the exception is logged only
                // with extended logging enabled.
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
