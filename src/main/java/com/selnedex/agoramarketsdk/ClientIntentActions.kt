/*
 * Holds the intent action strings a client app sends and receives for payment and keep-alive
 * exchanges, each as a request/response pair, plus the actions for activating an application and
 * for reporting that activation finished.
 */
package com.selnedex.agoramarketsdk

class ClientIntentActions {
    companion object {
        /**
         * Intent matching uses this string value, not the constant name, so a receiver must
         * register the exact text, which speaks of a transaction rather than a payment.
         */
        const val ACTION_PAYMENT_REQUEST = "com.selnedex.agorastore.ACTION_TRANSACTION_REQUEST"

        const val ACTION_PAYMENT_RESPONSE = "com.selnedex.agorastore.ACTION_TRANSACTION_RESPONSE"

        const val ACTION_KEEP_ALIVE_REQUEST = "com.selnedex.agorastore.ACTION_KEEP_ALIVE_REQUEST"

        const val ACTION_KEEP_ALIVE_RESPONSE = "com.selnedex.agorastore.ACTION_KEEP_ALIVE_RESPONSE"

        /* -- Activity Activate Application */
        const val ACTION_ACTIVATION_APP = "com.selnedex.agoramarketsdk.client.ACTION_ACTIVATION_APP"

        const val ACTION_RESPONSE_ACTIVATION_APP_FINISH = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_ACTIVATION_APP_FINISH"
    }
}
