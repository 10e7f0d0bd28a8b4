/*
 * Fetches the monitors of one store from the KDS cloud server and hands them to the request
 * callback as an ArrayList of Monitor. The constructor puts the store id into the request path,
 * and the base class then calls beforeRun, setParams and afterRun. afterRun reads the "data" array
 * of a valid response through MonitorListTypeToken and Gson. A null response or a JSONException
 * reports Error with a null payload, and an invalid response goes to generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v2.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.kds.v2.structs.Monitor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestfulGetMonitors extends cRestfulBase {

    /**
     * The store id is joined into the path here, so it has to be known at construction.
     */
    public RestfulGetMonitors(@Nullable String mStoreId) {

        this.storeId = mStoreId;

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();

        mLOGIN_KIND = "LPROPERTIES";
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudFactoryKDSServer();
        // For example, store id "42" gives "/monitor/store/42"; a null id becomes the literal
        // segment "null" through string concatenation.
        mSERVICE = "/monitor/store/" + storeId;
        mSUFFIX = "";
        mNoDocumentsFriendly = true;

    }

    @Override
    public void afterRun(@Nullable cHttpResponse response) {

        // A missing response is reported as Error with no payload.
        if (response != null) {

            try {

                if (response.isValid()) {

                    JSONObject responseObject = new JSONObject(response.getResponse());
                    // Throws JSONException when the body is not an object or "data" is absent or
                    // not an array, and the catch block then reports Error.
                    JSONArray jsonBox = responseObject.getJSONArray("data");

                    Type typeToken = new MonitorListTypeToken().getType();
                    Gson gson = new GsonBuilder().create();
                    // The type token makes Gson build an ArrayList whose items are Monitor
                    // objects, not generic maps.
                    ArrayList<Monitor> monitors = gson.fromJson(jsonBox.toString(), typeToken);

                    // Without a callback, the parsed list is discarded.
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, monitors);

                } else {
                    generateErrorPassThrough(response);
                }

            } catch (JSONException e) {
                // The log line depends on the extended-log flag; the Error callback does not.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }

        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public void beforeRun() {}

    /**
     * A GET request has no JSON body.
     */
    @Override
    @Nullable
    public JSONObject setParams() { return null; }

    /**
     * The path is built once in the constructor, so changing this field later through setMStoreId
     * does not change which store is requested.
     */
    public @Nullable String storeId;

    public final @Nullable String getMStoreId() { return this.storeId; }

    public final void setMStoreId(@Nullable String storeId) { this.storeId = storeId; }
}
