/*
 * Passes a token reply from the service to a GetTokenListener, using the response message either
 * as the token or as the error text.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.GetTokenListener
import com.selnedex.agoramarketsdk.model.BasicResponse

class TokenResultListener(
    private val listener: GetTokenListener
) : IServiceResultListener.Stub() {

    override fun sendResult(results: BasicResponse) {
        // If message is null, toString gives the text "null", which is then handed on as the token
        // or the error text.
        if (results.success) {
            listener.onGetToken(results.message.toString())

        } else {
            listener.onGetTokenFailed(AgoraException(results.message.toString()))
        }
    }
}
