package com.selnedex.agoramarketsdk

import android.util.Log

import com.selnedex.agoramarketsdk.interfaces.SaveOperationListener
import com.selnedex.agoramarketsdk.model.BasicResponse
import com.selnedex.agoramarketsdk.model.Operation

/**
 * The operation argument is not stored; only the listener is kept.
 */
class SaveOperationResultListener(
    operation: Operation,
    private val listener: SaveOperationListener
) : IServiceResultListener.Stub() {

    /**
     * The listener is notified whether or not the save succeeded; the outcome only reaches the
     * log.
     */
    override fun sendResult(results: BasicResponse) {
        Log.d(AgoraClientSDK.TAG, "Operation saved: ${results.success}, ${results.message}")
        listener.saveOperation()
    }
}
