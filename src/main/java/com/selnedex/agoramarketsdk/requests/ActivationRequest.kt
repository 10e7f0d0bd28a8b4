/*
 * Asks the store side, by broadcast, to activate a list of feature numbers and calls the
 * listener's activate once the finish broadcast arrives. sendToAgoraMarket sends the request and
 * then registers a receiver that reacts to the first matching broadcast and unregisters itself.
 */
package com.selnedex.agoramarketsdk.requests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.selnedex.agoramarketsdk.interfaces.ActivationListener

class ActivationRequest(private val context: Context, val activationListener: ActivationListener) {
    private val activationFinishReceiver: BroadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(contextReceiver: Context, intent: Intent?) {
            intent!!.getStringExtra("message")
            activationListener.activate()
            this@ActivationRequest.context.unregisterReceiver(activationFinishReceiver)
        }
    }
    fun sendToAgoraMarket(features: List<Int>){
        val intent = Intent()
        val list = mutableListOf<String>()
        // Each feature id becomes its decimal string, so [3, 12] is sent as ["3", "12"] under the
        // "message" extra.
        features.forEach { list.add(it.toString()) }
        intent.putExtra("message", list.toTypedArray())
        intent.action = "com.selnedex.agoramarketsdk.client.ACTION_ACTIVATION_APP"
        context.sendBroadcast(intent)
        context.registerReceiver(activationFinishReceiver, IntentFilter("com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_ACTIVATION_APP_FINISH"))
    }


}
