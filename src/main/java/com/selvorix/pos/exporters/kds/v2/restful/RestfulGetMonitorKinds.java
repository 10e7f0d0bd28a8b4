/*
 * Fetches every monitor kind from the KDS cloud server with a parameterless GET and hands the
 * parsed list to the request callback. The constructor fills the base-class request fields, and
 * the base class then drives beforeRun, setParams and afterRun. afterRun turns the response's
 * "data" array into MonitorKind objects through MonitorKindListTypeToken and Gson. A null or
 * unparseable response reports Error with a null payload, and an invalid one goes to
 * generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v2.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.kds.v2.structs.MonitorKind;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestfulGetMonitorKinds extends cRestfulBase {

    /**
     * All request settings are fixed here; the path has no variable part, so each instance asks
     * for the same resource.
     */
    public RestfulGetMonitorKinds() {

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();

        mLOGIN_KIND = "LPROPERTIES";
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudFactoryKDSServer();
        mSERVICE = "/monitorKind";
        mSUFFIX = "";
        mNoDocumentsFriendly = true;

    }

    @Override
    public void afterRun(@Nullable cHttpResponse response) {

        // A null response means no reply at all, so it is reported as an Error below.
        if (response != null) {

            try {

                if (response.isValid()) {

                    // Throws JSONException when the body is not a JSON object or has no "data"
                    // array, which sends control to the catch block.
                    JSONObject responseObject = new JSONObject(response.getResponse());
                    JSONArray jsonBox = responseObject.getJSONArray("data");

                    // A subclass is used because Gson needs a concrete generic type; a plain
                    // List.class would not give it MonitorKind as the element type.
                    Type typeToken = new MonitorKindListTypeToken().getType();
                    Gson gson = new GsonBuilder().create();
                    List<MonitorKind> monitorKinds = gson.fromJson(jsonBox.toString(), typeToken);

                    // The callback is optional, so a missing one means the parsed result is simply
                    // dropped.
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, monitorKinds);

                } else {
                    generateErrorPassThrough(response);
                }

            } catch (JSONException e) {
                // Logging is gated by the extended-log flag, while the Error callback below always
                // fires.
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
     * A GET sends no body, so no parameters are built.
     */
    @Override
    @Nullable
    public JSONObject setParams() { return null; }
}
