/*
 * Fetches a single kitchen order by its id from the KDS cloud server and hands it to the request
 * callback as a KitchenOrder. The constructor builds the request path from the id, and the base
 * class then runs beforeRun, setParams and afterRun in turn. afterRun expects the valid response's
 * "data" field to be one JSON object and converts it with Gson through KitchenOrderTypeToken. A
 * null response or a JSONException reports Error with a null payload, and an invalid response goes
 * to generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v2.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.kds.v2.structs.KitchenOrder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestfulGetOrder extends cRestfulBase {

    /**
     * The order id must be set here, because the path uses it right away.
     */
    public RestfulGetOrder(@Nullable String mKitchenOrderId) {

        this.kitchenOrderId = mKitchenOrderId;

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();

        mLOGIN_KIND = "LPROPERTIES";
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudFactoryKDSServer();
        // For example, id "abc" gives "/kdsKitchenOrder/abc"; a null id gives
        // "/kdsKitchenOrder/null".
        mSERVICE = "/kdsKitchenOrder/" + this.kitchenOrderId;
        mSUFFIX = "";
        mNoDocumentsFriendly = true;

    }

    @Override
    public void afterRun(@Nullable cHttpResponse response) {

        // No response at all ends in an Error callback with a null result.
        if (response != null) {

            try {

                if (response.isValid()) {

                    JSONObject responseObject = new JSONObject(response.getResponse());
                    // getJSONObject throws JSONException if "data" is absent or is not an object,
                    // such as an array, so that shape leads to an Error report.
                    JSONObject jsonOrder = responseObject.getJSONObject("data");

                    Type typeToken = new KitchenOrderTypeToken().getType();
                    Gson gson = new GsonBuilder().create();
                    // The object is turned back into text so that Gson can map it onto
                    // KitchenOrder.
                    KitchenOrder order = gson.fromJson(jsonOrder.toString(), typeToken);

                    // With no callback set, the order is not delivered anywhere.
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, order);

                } else {
                    generateErrorPassThrough(response);
                }

            } catch (JSONException e) {
                // The extended-log flag decides only whether the exception is logged.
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
     * The request is a GET, so no parameters are sent.
     */
    @Override
    @Nullable
    public JSONObject setParams() { return null; }

    /**
     * The path is fixed in the constructor, so setMKitchenOrderId afterwards updates only this
     * field, not the order requested.
     */
    public @Nullable String kitchenOrderId;

    public final @Nullable String getMKitchenOrderId() { return this.kitchenOrderId; }

    public final void setMKitchenOrderId(@Nullable String kitchenOrderId) { this.kitchenOrderId = kitchenOrderId; }
}
