/*
 * Fetches the kiosk stories for one store of a company and delivers them as a cKioskStory array.
 * afterRun accepts "data" either as an array or as a single object, and wraps a single object in a
 * one-element array. On the valid path the callback therefore always receives an array. For an
 * HTTP 500 it reads the error body and turns one specific error pair into success with a null
 * result. Other invalid responses go to generateErrorPassThrough, and a null response or malformed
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.net.HttpURLConnection;

public class cRestfulGetKioskStories extends cRestfulBase {
    public String companyId;
    public String storeId;

    public cRestfulGetKioskStories(String companyId, String storeId) {
        this.mRequestKind = RequestKind.GET;
        this.companyId = companyId;
        this.storeId = storeId;

        // The session token is read once, when the request object is built.
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // For example companyId "7" and storeId "3" give "/story/store/7/3"; both ids are appended
        // unencoded.
        this.mSERVICE = "/story/store/" + this.companyId + "/" + this.storeId;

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

                    if (!respJSON.isNull("data")) {
                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        final Gson gson = gsonBuilder.create();

                        // Any exception in this block, including a Gson decoding failure, sends
                        // control to the single-object fallback.
                        try {
                            JSONArray dataJSON = respJSON.getJSONArray("data");
                            cKioskStory[] result = gson.fromJson(dataJSON.toString(), cKioskStory[].class);

                            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                        } catch (Exception e) {
                            // If "data" is neither an array nor an object, this throws
                            // JSONException. That exception escapes the inner catch and reaches
                            // the outer one, which reports Error.
                            JSONObject dataJSON = respJSON.getJSONObject("data");
                            cKioskStory result = gson.fromJson(dataJSON.toString(), cKioskStory.class);
                            // Wrapping the object keeps the callback's result type the same array
                            // type for both response shapes.
                            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cKioskStory[] { result });
                        }
                    } else {
                        // A missing or null "data" reports success with an empty array.
                        if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cKioskStory[] {});
                    }
                } else {
                    // Only a 500 gets the error-body check; every other invalid code goes straight
                    // to generateErrorPassThrough.
                    if (httpResponse.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // Any failure while reading the error body, such as non-JSON text or no
                        // "data" object, is swallowed, and control falls through to the
                        // pass-through.
                        try {
                            final GsonBuilder gsonBuilder = new GsonBuilder();
                            final Gson gson = gsonBuilder.create();

                            JSONObject errJSON = new JSONObject(httpResponse.getResponse());
                            cRestError errorResult = gson.fromJson(errJSON.getJSONObject("data").toString(), cRestError.class);
                            // error 100 with code 113 is reported as success with no data
                            if (errorResult.error == 100 && errorResult.code == 113) {
                                // For example, a 500 whose body is
                                // {"data":{"error":100,"code":113}} ends here. The result is null,
                                // unlike the empty array used when a valid response lacks "data",
                                // so callers must handle both forms.
                                if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                                // Returning keeps generateErrorPassThrough from also running for
                                // this response.
                                return;
                            }
                        } catch (Exception e) {}
                    }

                    this.generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                // Reached when a valid response's body is not a JSON object, or "data" has neither
                // accepted shape.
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
