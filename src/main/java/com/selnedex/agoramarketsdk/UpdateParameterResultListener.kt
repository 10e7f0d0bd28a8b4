/*
 * Relays the service's reply to a single parameter update or creation to an
 * UpdateParameterListener.
 */
package com.selnedex.agoramarketsdk

import android.util.Log

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.UpdateParameterListener
import com.selnedex.agoramarketsdk.model.BasicResponse

class UpdateParameterResultListener(
    private val listener: UpdateParameterListener
) : IServiceResultListener.Stub() {

    override fun sendResult(results: BasicResponse) {
        if (results.success.not()) {
            // The !! means a failed reply with a null message throws NullPointerException here and
            // never reaches updateParameterError.
            listener.updateParameterError(AgoraException(results.message!!))
        } else {
            // Only the success flag is logged, and updateParameter receives no data from the
            // reply.
            Log.d(AgoraClientSDK.TAG, "Parameter updated/created: ${results.success}")
            listener.updateParameter()
        }
    }
}
