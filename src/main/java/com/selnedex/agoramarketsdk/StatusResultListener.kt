/*
 * Passes a status reply from the service on to a GetStatusListener.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.GetStatusListener
import com.selnedex.agoramarketsdk.model.StatusResponse

class StatusResultListener(
    private val listener: GetStatusListener
) : IServiceGetStatusListener.Stub() {

    override fun sendResult(results: StatusResponse?) {
        // A null reply is the only failure case and becomes getStatusFailed with "Status not
        // found". Any non-null StatusResponse is handed on as received.
        if (results != null) {
            listener.getStatus(results)

        } else {
            listener.getStatusFailed(AgoraException("Status not found"))
        }
    }
}
