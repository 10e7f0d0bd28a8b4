/*
 * Relays the result of a feature activation request to the ActivateFeatureListener, turning the
 * BasicResponse success flag into either a success callback or a failure that carries a fixed
 * message.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.ActivateFeatureListener
import com.selnedex.agoramarketsdk.model.BasicResponse

class AgoraClientSDKActivateFeatureResultListener(featureId: Int,
        private val listener: ActivateFeatureListener): IServiceResultListener.Stub() {
    override fun sendResult(results: BasicResponse) {
        if (results.success) {
            listener.onActivateFeatureSuccess()
        } else {
            listener.onActivateFeatureFailure(AgoraException("error activating feature"))
        }
    }
}
