/*
 * Delivers the full parameter list to the ParametersListener, or a failure when the service
 * returns null; an empty list still counts as success and is passed on.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.ParametersListener
import com.selnedex.agoramarketsdk.model.Parameter

class AgoraClientSDKGetParametersResultListener(
        private val listener: ParametersListener): IServiceGetParametersListener.Stub() {
    override fun sendResult(list: MutableList<Parameter>?) {
        if (list != null) {
            listener.getParameters(list)
        } else {
            listener.getParametersFailed(AgoraException("Parameters are not initialized"))
        }
    }
}
