/*
 * Receives the service's save-operation reply as an IServiceResultListener stub and forwards it to
 * a SaveOperationListener. Success calls saveOperation; otherwise saveOperationError gets the
 * response message wrapped in an AgoraException.
 */
package com.selnedex.agoramarketsdk

import android.util.Log

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.SaveOperationListener
import com.selnedex.agoramarketsdk.model.BasicResponse
import com.selnedex.agoramarketsdk.model.Operation

class SaveOperationResultListener(
    operation: Operation,
    private val listener: SaveOperationListener
) : IServiceResultListener.Stub() {

    /**
     * A failed save reaches the listener as an error.
     */
    override fun sendResult(results: BasicResponse) {
        // Both fields are logged before branching, so failed saves also leave a log line.
        Log.d(AgoraClientSDK.TAG, "Operation saved: ${results.success}, ${results.message}")
        if (results.success) listener.saveOperation()
        else listener.saveOperationError(AgoraException(results.message))
    }
}
