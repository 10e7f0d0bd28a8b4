/*
 * Sends a changed kitchen order to the KDS server with a PUT and passes the order decoded from the
 * reply back through the inherited request callback. It targets the same "/kdsKitchenOrder" path
 * as the create request, and only the request kind differs. setParams serializes the stored order
 * into the body, and afterRun decodes the reply's "data" object.
 */
package com.selvorix.pos.exporters.kds.v2.restful

import android.util.Log

import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.cloud.commons.cCloudServices
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.cloud.commons.sync.cHttpResponse
import com.selvorix.pos.exporters.kds.v2.structs.KitchenOrder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

class RestfulUpdateOrder (kitchenOrder: KitchenOrder) : cRestfulBase() {
    /**
     * The order to update. It is serialized only when setParams runs, so its state at that moment
     * is what gets sent.
     */
    var mKitchenOrder: KitchenOrder? = null

    init {
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser()
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword()
        mLOGIN_KIND = "LPROPERTIES"
        mTOKEN = sessionToken
        mRequestKind = RequestKind.PUT
        mSERVER = cCloudServices.getCloudFactoryKDSServer()
        mSERVICE = "/kdsKitchenOrder"
        mSUFFIX = ""
        mNoDocumentsFriendly = true

        this.mKitchenOrder = kitchenOrder
    }

    override fun setParams(): JSONObject? {
        var jParams: JSONObject? = null
        try {
            val gson = GsonFactory.createGson()

            val model = gson.toJson(mKitchenOrder, KitchenOrder::class.java)
            // A JSONException here is printed, and null is left as the result.
            jParams = JSONObject(model)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jParams
    }

    override fun afterRun(response: cHttpResponse?) {
        if (response != null) {
            try {
                if (!response.isValid) {
                    // No callback is invoked here for an invalid response;
                    // generateErrorPassThrough receives it instead.
                    generateErrorPassThrough(response)
                } else {
                    val responseJsonObject = JSONObject(response.response)
                    // A missing or non-object "data" field throws JSONException and is reported as
                    // Error with no result.
                    val data = responseJsonObject.getJSONObject("data")
                    val type = object : TypeToken<KitchenOrder>(){}.type
                    // Decoding uses a plain GsonBuilder instance instead of
                    // GsonFactory.createGson, so encoding and decoding may not share settings.
                    val gson : Gson = GsonBuilder().create()
                    val order : KitchenOrder? = gson.fromJson<KitchenOrder>(data.toString(), type)
                    if (mRequestCallback != null) mRequestCallback!!.onFinished(this, RequestResultStatus.Successful, order)
                }
            } catch (je: JSONException) {
                if (psCommon.isExtendedLog()) Log.e(TAG, je.toString())
                if (mRequestCallback != null) mRequestCallback!!.onFinished(this, RequestResultStatus.Error, null)
            }
        } else {
            if (mRequestCallback != null) mRequestCallback!!.onFinished(this, RequestResultStatus.Error, null)
        }
    }

    override fun beforeRun() {
    }
}
