/*
 * Receives the service's reply to a token-based save and reports success to the
 * SaveOperationListener.
 */
package com.selnedex.agoramarketsdk

import android.util.Log

import com.selnedex.agoramarketsdk.interfaces.SaveOperationListener
import com.selnedex.agoramarketsdk.model.BasicResponse
import com.selnedex.agoramarketsdk.model.Operation

class SaveOperationTokenResultListener(
    operation: Operation,
    currentOid: String,
    private val listener: SaveOperationListener
) : IServiceResultListener.Stub() {

    override fun sendResult(results: BasicResponse) {
        Log.d(AgoraClientSDK.TAG, "Operation saved: ${results.success}, ${results.message}")
        // results.success is only logged here; a reply with success false still calls
        // saveOperation, because this listener has no error path.
        listener.saveOperation()
    }
}
