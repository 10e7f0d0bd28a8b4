/*
 * Fetches one language definition by its code from the cloud setup server and delivers it as a
 * cLanguage through the request callback. The constructor builds the GET path and reads the
 * session token, and afterRun decodes the "data" object with Gson. A response that fails isValid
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

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetLanguage extends cRestfulBase {
    public String languageCode;

    public cRestfulGetLanguage(String languageCode) {
        this.mRequestKind = RequestKind.GET;
        this.languageCode = languageCode;

        // Read once, here; a token refreshed after construction is not used.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // languageCode is appended unencoded, so a null code produces "/language/null".
        this.mSERVICE = "/language/" + this.languageCode;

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

                    // A missing key and JSON null both count as success and yield a default
                    // cLanguage, so a null result never means "not found" on this path.
                    if (!respJSON.isNull("data")) {
                        // If "data" is not an object, this throws JSONException, and the callback
                        // gets Error.
                        JSONObject dataJSON = respJSON.getJSONObject("data");

                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        final Gson gson = gsonBuilder.create();
                        cLanguage result = gson.fromJson(dataJSON.toString(), cLanguage.class);

                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cLanguage());
                    }
                } else {
                    this.generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error,  null);
            }
        } else {
            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error,  null);
        }
    }

    /**
     * No parameters or body are built for this GET, so null is returned.
     */
    @Override
    public JSONObject setParams() {
        return null;
    }
}
