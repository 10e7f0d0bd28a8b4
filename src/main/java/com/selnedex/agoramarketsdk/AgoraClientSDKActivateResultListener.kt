/*
 * Relays an activation result from the service to an ActivationListener: success calls activate,
 * and failure wraps the response's own message in an AgoraException passed to activateError.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.ActivationListener
import com.selnedex.agoramarketsdk.model.BasicResponse

class AgoraClientSDKActivateResultListener(list: MutableList<*>,
                                           private val listener: ActivationListener): IServiceResultListener.Stub() {
    override fun sendResult(results: BasicResponse) {
        if (results.success) {
            listener.activate()
        } else {
            listener.activateError(AgoraException(results.message!!))
        }
    }
}
