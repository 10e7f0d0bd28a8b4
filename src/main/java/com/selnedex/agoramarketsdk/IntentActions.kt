/*
 * Defines the request action for asking a component to validate an API key and the action used for
 * its reply.
 */
package com.selnedex.agoramarketsdk

class IntentActions {

    companion object {
        const val ACTION_VALIDATE_API_KEY = "com.selnedex.agorasessionsdk.ACTION_VALIDATE_API_KEY"

        const val ACTION_VALIDATE_API_KEY_RESPONSE = "com.selnedex.agorasessionsdk.ACTION_VALIDATE_API_KEY_RESPONSE"

    }
}
