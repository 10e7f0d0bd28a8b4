/*
 * Posts a new kitchen order to the KDS server and passes the order decoded from the reply back
 * through the inherited request callback. The init block sets the inherited request fields for a
 * POST to "/kdsKitchenOrder". setParams turns the stored KitchenOrder into the JSON body, and
 * afterRun reads the "data" object of the reply back into a KitchenOrder.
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

class RestfulCreateOrder (kitchenOrder: KitchenOrder) : cRestfulBase() {
    /**
     * setParams reads this field instead of the constructor copying it into JSON, so the body
     * reflects the order's state at the time setParams runs.
     */
    var mKitchenOrder: KitchenOrder? = null

    init {
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser()
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword()
        mLOGIN_KIND = "LPROPERTIES"
        mTOKEN = sessionToken
        mRequestKind = RequestKind.POST
        mSERVER = cCloudServices.getCloudFactoryKDSServer()
        mSERVICE = "/kdsKitchenOrder"
        mSUFFIX = ""
        mNoDocumentsFriendly = true

        this.mKitchenOrder = kitchenOrder
    }

    override fun setParams(): JSONObject? {
        var jParams: JSONObject? = null
        // If the Gson output cannot be parsed as a JSON object, the stack trace is printed and
        // null is returned as the parameters.
        try {
            val gson = GsonFactory.createGson()

            val model = gson.toJson(mKitchenOrder, KitchenOrder::class.java)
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
                    // An invalid response is handed to generateErrorPassThrough, and this method
                    // invokes no callback for it.
                    generateErrorPassThrough(response)
                } else {
                    val responseJsonObject = JSONObject(response.response)
                    // getJSONObject throws JSONException when "data" is missing or not an object,
                    // and that case lands in the Error branch below.
                    val data = responseJsonObject.getJSONObject("data")
                    val type = object : TypeToken<KitchenOrder>(){}.type
                    // A default Gson is used here instead of the GsonFactory instance from
                    // setParams, so any settings that factory adds do not apply when decoding.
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
