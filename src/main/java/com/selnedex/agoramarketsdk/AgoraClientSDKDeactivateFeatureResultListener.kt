/*
 * Relays the result of a feature deactivation request to the DeactivateFeatureListener, turning
 * the BasicResponse success flag into a success callback or a failure with a fixed message.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.DeactivateFeatureListener
import com.selnedex.agoramarketsdk.model.BasicResponse

class AgoraClientSDKDeactivateFeatureResultListener(featureId: Int,
        private val listener: DeactivateFeatureListener): IServiceResultListener.Stub() {
    override fun sendResult(results: BasicResponse) {
        if (results.success) {
            listener.onDeactivateFeatureSuccess()
        } else {
            listener.onDeactivateFeatureFailure(AgoraException("Error deactivating feature"))
        }
    }
}
