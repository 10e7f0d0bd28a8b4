/*
 * Forwards the operation list returned for a cancel request straight to the
 * CancelOperationListener, passing it on as received with no success check or filtering.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.interfaces.CancelOperationListener
import com.selnedex.agoramarketsdk.model.ApplicationOperationDto
import com.selnedex.agoramarketsdk.model.PaymentInformation

class AgoraClientSDKCancelOperationResultListener(initialTime: PaymentInformation?,
                                                  finalTime: PaymentInformation?,
                                                  private val listener: CancelOperationListener): IServiceCancelOperationListener.Stub() {
    override fun sendResult(results: MutableList<ApplicationOperationDto>) {
        listener.cancelOperation(results)
    }
}
