/*
 * Fetches a single kiosk story by id from the cloud setup server and delivers it as a cKioskStory
 * through the request callback. afterRun decodes the "data" object with Gson. For an HTTP 500 it
 * first reads the error body, and one specific error pair is reported as success with a null
 * result. All other invalid responses go to generateErrorPassThrough. A null response or malformed
 * JSON reports Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.setup.cKioskStory;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import java.net.HttpURLConnection;

public class cRestfulGetKioskStory extends cRestfulBase {
    public String storyId;

    public cRestfulGetKioskStory(String storyId) {
        this.mRequestKind = RequestKind.GET;
        this.storyId = storyId;

        // Read once at construction, so the request carries whatever token was current then.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // storyId is appended without encoding; for example "15" gives "/story/15".
        this.mSERVICE = "/story/" + this.storyId;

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

                    // A missing or null "data" is a success with a default cKioskStory, not null.
                    if (!respJSON.isNull("data")) {
                        // If "data" is an array, this throws JSONException and the outer catch
                        // reports Error.
                        JSONObject dataJSON = respJSON.getJSONObject("data");

                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        final Gson gson = gsonBuilder.create();
                        cKioskStory result = gson.fromJson(dataJSON.toString(), cKioskStory.class);

                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cKioskStory());
                    }
                } else {
                    // The error-body check applies only to status 500; other failing codes skip to
                    // the pass-through.
                    if (httpResponse.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // Parsing problems here are swallowed so that the generic pass-through
                        // still handles the response.
                        try {
                            final GsonBuilder gsonBuilder = new GsonBuilder();
                            final Gson gson = gsonBuilder.create();

                            JSONObject errJSON = new JSONObject(httpResponse.getResponse());
                            cRestError errorResult = gson.fromJson(errJSON.getJSONObject("data").toString(), cRestError.class);
                            // error 100 with code 113 is reported as success with no data
                            if (errorResult.error == 100 && errorResult.code == 113) {
                                // The null result here differs from the default object used when
                                // "data" is absent, so callers receive two distinct forms of "no
                                // story".
                                if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                                // Returning stops the pass-through from also handling this
                                // response.
                                return;
                            }
                        } catch (Exception e) {}
                    }

                    // Reached for a non-500 failure, an unreadable 500 body, or any other error
                    // pair.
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

    @Override
    public JSONObject setParams() {
        return null;
    }
}
