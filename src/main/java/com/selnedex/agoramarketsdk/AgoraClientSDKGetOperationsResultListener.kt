/*
 * Forwards the OperationsResponse returned by the service unchanged to the GetOperationsListener's
 * getOperations callback, with no check on its contents.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.interfaces.GetOperationsListener
import com.selnedex.agoramarketsdk.model.OperationQueryParameters
import com.selnedex.agoramarketsdk.model.OperationsResponse

class AgoraClientSDKGetOperationsResultListener(parameters: OperationQueryParameters?,
                                                private val listener: GetOperationsListener): IServiceGetOperationsListener.Stub() {
    override fun sendResult(result: OperationsResponse) {
        listener.getOperations(result)
    }
}
