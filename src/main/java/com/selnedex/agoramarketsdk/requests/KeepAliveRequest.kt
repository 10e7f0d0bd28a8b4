/*
 * Pings the store by broadcast and tells the listener whether an answer came before the
 * TimeoutSensor fired. sendToAgoraMarket registers the response receiver, starts the sensor and
 * then sends the request. Whichever comes first, a response or the timeout, unregisters the
 * receiver and calls onResponse: true with the transaction-id extra, or false with an empty
 * string.
 */
package com.selnedex.agoramarketsdk.requests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.selnedex.agoramarketsdk.interfaces.KeepAliveListener
import com.selnedex.agoramarketsdk.interfaces.TimeoutListener
import com.selnedex.agoramarketsdk.model.enums.MessageParams
import com.selnedex.agoramarketsdk.sensor.TimeoutSensor

class KeepAliveRequest(private val context: Context, private val keepAliveListener: KeepAliveListener) {
    private var timeoutSensor: TimeoutSensor = TimeoutSensor(15, object: TimeoutListener{
        override fun onTimeout() {
            unregisterReceiver()
            keepAliveListener.onResponse(false, "")
        }

    })

    private val keepAliveReceiver = object: BroadcastReceiver(){
        override fun onReceive(contextReceiver: Context, intent: Intent?) {
            // Cancelling first stops the timeout from firing later and unregistering the receiver
            // a second time.
            timeoutSensor.cancelTimeout()
            val serialNumber = intent!!.getStringExtra(MessageParams.MSG_TX_ID.value)
            keepAliveListener.onResponse(true, serialNumber)
            unregisterReceiver()
        }

    }

    private fun unregisterReceiver(){
        context.unregisterReceiver(keepAliveReceiver)
    }


    fun sendToAgoraMarket(){
        // The receiver is registered before the broadcast goes out, so a reply that arrives at
        // once is still caught.
        context.registerReceiver(keepAliveReceiver, IntentFilter("com.selnedex.agorastore.ACTION_KEEP_ALIVE_RESPONSE"))
        val intent = Intent().apply {
            action = "com.selnedex.agorastore.ACTION_KEEP_ALIVE_REQUEST"
        }
        timeoutSensor.startTimeout()
        context.sendBroadcast(intent)
    }
}
