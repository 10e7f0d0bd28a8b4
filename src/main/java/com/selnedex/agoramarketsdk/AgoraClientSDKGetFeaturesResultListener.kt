/*
 * Passes the active feature list received from the service directly to the GetFeaturesListener
 * without copying or checking it.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.interfaces.GetFeaturesListener
import com.selnedex.agoramarketsdk.model.ActiveFeature

class AgoraClientSDKGetFeaturesResultListener(
        private val listener: GetFeaturesListener): IServiceFeaturesListener.Stub() {
    override fun sendResult(results: List<ActiveFeature>) {
        listener.getFeatures(results)
    }
}
