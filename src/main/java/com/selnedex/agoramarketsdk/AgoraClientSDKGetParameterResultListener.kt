/*
 * Delivers a single parameter lookup result to the ParameterListener, treating a null Parameter as
 * a failure.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.ParameterListener
import com.selnedex.agoramarketsdk.model.Parameter

class AgoraClientSDKGetParameterResultListener(private val parameterName: String,
                                               private val listener: ParameterListener):
    IServiceGetParameterListener.Stub() {
    override fun sendResult(parameter: Parameter?) {
        if (parameter != null) {
            listener.getParameter(parameter)
        } else {
            // The stored parameter name is used only to build this error text; a name of X gives
            // Parameter X it's not initialized.
            listener.getParameterFailed(AgoraException("Parameter " + parameterName + " it's not initialized"))
        }
    }
}
