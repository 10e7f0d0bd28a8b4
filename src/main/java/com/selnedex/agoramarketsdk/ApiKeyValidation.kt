package com.selnedex.agoramarketsdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.selnedex.agoramarketsdk.interfaces.ApiKeyValidationListener

/**
 * Each validate(apiKey) call registers the receiver, which unregisters itself after the first
 * response.
 */
class ApiKeyValidation(private val context: Context, val apiKeyValidationListener: ApiKeyValidationListener) {


    /*
    Send a validate request api-key and listen for the response
     */
    fun validate(apiKey: String) {
        val intent = Intent()
        intent.putExtra("api_key", apiKey)
        intent.action = "com.selnedex.agorasessionsdk.ACTION_VALIDATE_API_KEY"
        intent.setPackage(AgoraSessionSDK.AGORA_MARKET_PACKAGE_NAME)
        context.sendBroadcast(intent)
        // The response arrives as a separate broadcast with the _RESPONSE action and is handled by
        // apiKeyValidationBroadcastReceiver.
        context.registerReceiver(apiKeyValidationBroadcastReceiver, IntentFilter("com.selnedex.agorasessionsdk.ACTION_VALIDATE_API_KEY_RESPONSE"))
    }

    /**
     * Always reports the api-key as valid
     */
    fun validate(apiKey: String, alwaysReturnCheck: Boolean = false) {
        apiKeyValidationListener.finishValidation(
            true,
            "AgoraSession is active!!"
        )
    }

    // BroadcastReceiver that handles the validation response
    private val apiKeyValidationBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contextReceiver: Context, intent: Intent?) {
            // The message extra must be present; is_valid_api_key defaults to false when it is
            // missing.
            val message = intent!!.getStringExtra("message")
            val isValidApiKey = intent!!.getBooleanExtra("is_valid_api_key", false)

            // Pass the result to the listener
            apiKeyValidationListener.finishValidation(isValidApiKey, message!!)

            // Unregister the receiver to stop listening for broadcasts
            context.unregisterReceiver(this)
        }
    }
}
