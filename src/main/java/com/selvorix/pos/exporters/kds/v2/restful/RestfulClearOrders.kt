/*
 * Sends a DELETE for one store's kitchen orders to the KDS server and reports the outcome through
 * the inherited request callback. The init block sets the fields inherited from cRestfulBase and
 * puts the store id into the service path. afterRun then turns the response into a status and
 * passes no payload.
 */
package com.selvorix.pos.exporters.kds.v2.restful

import android.util.Log

import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.cloud.commons.cCloudServices
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.cloud.commons.sync.cHttpResponse

import org.json.JSONException
import org.json.JSONObject

class RestfulClearOrders (storeId: String) : cRestfulBase() {

        /**
         * Copy of the store id. mSERVICE is built once in init, so changing this later leaves the
         * request path as it was.
         */
        var mStoreId: String? = null
        init {
            mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser()
            mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword()
            mLOGIN_KIND = "LPROPERTIES"
            mTOKEN = sessionToken
            mRequestKind = RequestKind.DELETE
            mSERVER = cCloudServices.getCloudFactoryKDSServer()
            // For example, storeId "42" gives the path "/kdsKitchenOrder/store/42".
            mSERVICE = "/kdsKitchenOrder/store/" + storeId
            mSUFFIX = ""
            mNoDocumentsFriendly = true

            this.mStoreId = storeId
        }

        override fun setParams(): JSONObject? {
            var jParams: JSONObject? = null
            return jParams
        }

        override fun afterRun(response: cHttpResponse?) {
            if (response != null) {
                try {
                    // Invalid responses go to generateErrorPassThrough and get no callback here.
                    // Valid ones report Successful with a null result, since the body is not read.
                    if (!response.isValid) {
                        generateErrorPassThrough(response)
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback!!.onFinished(this, RequestResultStatus.Successful, null)
                    }
                } catch (je: JSONException) {
                    if (psCommon.isExtendedLog())
                        Log.e(TAG, je.toString())
                    if (mRequestCallback != null)
                        mRequestCallback!!.onFinished(this, RequestResultStatus.Error, null)
                }
            } else {
                if (mRequestCallback != null)
                    mRequestCallback!!.onFinished(this, RequestResultStatus.Error, null)
            }
        }

        override fun beforeRun() {
        }
}
