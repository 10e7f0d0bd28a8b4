/*
 * Sends a payment request to the store as a broadcast carrying Gson-serialised
 * PaymentInformationSuscription JSON, and reports the outcome to IPaymentStoreResult.
 * sendToAgoraMarket registers the response receiver, starts the TimeoutSensor, then broadcasts. A
 * response with a "message" extra unregisters the receiver and reports COMPLETED or FAILURE from
 * the approval flag, passing the parsed JSON. If the sensor fires first, the receiver is
 * unregistered and TIMEOUT is reported with null data.
 */
package com.selnedex.agoramarketsdk.requests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.google.gson.Gson
import com.selnedex.agoramarketsdk.interfaces.IPaymentStoreResult
import com.selnedex.agoramarketsdk.interfaces.TimeoutListener
import com.selnedex.agoramarketsdk.model.PaymentInformationSuscription
import com.selnedex.agoramarketsdk.model.enums.MessageParams
import com.selnedex.agoramarketsdk.model.enums.PaymentStatus
import com.selnedex.agoramarketsdk.model.enums.PaymentType
import com.selnedex.agoramarketsdk.sensor.TimeoutSensor

import java.sql.Timestamp

import org.json.JSONObject

class PaymentRequest(private val context: Context, val processPaymentListener: IPaymentStoreResult) {
    private val className = PaymentRequest::class.java.name
    private var timeoutSensor: TimeoutSensor = TimeoutSensor(15, object: TimeoutListener {
        override  fun onTimeout() {
            Log.e(className, "TIMEOUT")
            context.unregisterReceiver(paymentReceiver)
            processPaymentListener.paymentFinished(PaymentStatus.TIMEOUT, null)
        }

    })
    private val paymentReceiver: BroadcastReceiver = object: BroadcastReceiver(){
        override fun onReceive(contextReceiver: Context, intent: Intent?) {
            val response = intent!!.getStringExtra("message")
            // A broadcast without the extra only cancels the timeout; the receiver stays
            // registered and no result is reported.
            if(response == null){
                timeoutSensor.cancelTimeout()
                return
            }
            context.unregisterReceiver(paymentReceiver)
            val result = JSONObject(response)
            // The key is the enum constant's name, not its value. A missing or non-boolean field
            // makes getBoolean throw JSONException. For example, {"MSG_APPROVED": false} leads to
            // FAILURE.
            if(!result.getBoolean(MessageParams.MSG_APPROVED.name)) {
                processPaymentListener.paymentFinished(PaymentStatus.FAILURE, JSONObject(response))
                return
            }
            processPaymentListener.paymentFinished(PaymentStatus.COMPLETED, JSONObject(response))
        }
    }

    fun sendToAgoraMarket(apiKey: String, reference: Int, type: PaymentType, detail: String?, amount: Double) {
        context.registerReceiver(paymentReceiver, IntentFilter("com.selnedex.agorastore.ACTION_TRANSACTION_RESPONSE"))
        val intent = Intent()
        // The request is stamped with the current wall-clock time. The third constructor argument
        // is always an empty string.
        val suscription = PaymentInformationSuscription(Timestamp(System.currentTimeMillis()),amount, "",
            reference, apiKey, type, detail)
        intent.putExtra("PaymentInformation", Gson().toJson(suscription))
        intent.action = "com.selnedex.agorastore.ACTION_TRANSACTION_REQUEST"
        timeoutSensor.startTimeout()
        context.sendBroadcast(intent)
    }
}
