/*
 * Looks up a kitchen order on the KDS cloud server by two path values and hands the result to the
 * request callback as a KitchenOrder. The constructor stores both values and joins them into the
 * path, and the base class then calls beforeRun, setParams and afterRun. afterRun reads the valid
 * response's "data" object with Gson through KitchenOrderByReferenceTypeToken. A null response or
 * a JSONException reports Error with a null payload, and an invalid response goes to
 * generateErrorPassThrough.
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

public final class RestfulGetOrderByReference extends cRestfulBase {

    /**
     * Both values go into the path at construction, in the order given.
     */
    public RestfulGetOrderByReference(@Nullable String mKitchenOrderId, @Nullable String mReference) {

        this.kitchenOrderId = mKitchenOrderId;
        this.reference = mReference;

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();

        mLOGIN_KIND = "LPROPERTIES";
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudFactoryKDSServer();
        // The first argument fills the segment after "store" and the second fills the one after
        // "reference". For example ("7", "A12") gives "/kdsKitchenOrder/store/7/reference/A12",
        // and a null argument becomes the text "null".
        mSERVICE = "/kdsKitchenOrder/store/" + this.kitchenOrderId + "/reference/" + this.reference;
        mSUFFIX = "";
        mNoDocumentsFriendly = true;

    }

    @Override
    public void afterRun(@Nullable cHttpResponse response) {

        // A null response gives an Error callback with no order.
        if (response != null) {

            try {

                if (response.isValid()) {

                    JSONObject responseObject = new JSONObject(response.getResponse());
                    // If "data" is missing or is not a JSON object, JSONException sends control to
                    // the catch block, which reports Error.
                    JSONObject jsonOrder = responseObject.getJSONObject("data");

                    Type typeToken = new KitchenOrderByReferenceTypeToken().getType();
                    Gson gson = new GsonBuilder().create();
                    // Gson maps the "data" object's fields onto KitchenOrder, so the payload has
                    // the same type as in the single-order request.
                    KitchenOrder order = gson.fromJson(jsonOrder.toString(), typeToken);

                    // The callback is optional, and without one the order is dropped.
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, order);

                } else {
                    generateErrorPassThrough(response);
                }

            } catch (JSONException e) {
                // Logging depends on the extended-log flag, and the Error callback is sent either
                // way.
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
     * A GET request has no parameters.
     */
    @Override
    @Nullable
    public JSONObject setParams() { return null; }

    /**
     * Both fields are read only by the constructor to build the path, so the setters below do not
     * change a request that has already been built.
     */
    public @Nullable String kitchenOrderId;
    public @Nullable String reference;

    public final @Nullable String getMKitchenOrderId() { return this.kitchenOrderId; }

    public final @Nullable String getMReference() { return this.reference; }

    public final void setMKitchenOrderId(@Nullable String kitchenOrderId) { this.kitchenOrderId = kitchenOrderId; }

    public final void setMReference(@Nullable String reference) { this.reference = reference; }
}
