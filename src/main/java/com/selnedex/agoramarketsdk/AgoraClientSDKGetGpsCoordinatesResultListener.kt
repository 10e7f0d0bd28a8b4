/*
 * Passes the GPS coordinates received from the service straight to the GetGpsCoordinatesListener
 * through its getStatus callback.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.interfaces.GetGpsCoordinatesListener
import com.selnedex.agoramarketsdk.model.GpsCoordinates

class AgoraClientSDKGetGpsCoordinatesResultListener(
        private val listener: GetGpsCoordinatesListener): IServiceGetGpsCoordinatesListener.Stub() {
    override fun sendResult(gpsCoordinates: GpsCoordinates) {
        listener.getStatus(gpsCoordinates)
    }
}
