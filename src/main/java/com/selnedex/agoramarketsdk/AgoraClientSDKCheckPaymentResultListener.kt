/*
 * Reports the outcome of a payment check to a ProcessPaymentSuscriptionListener, tagging a success
 * with the reference given at construction and a failure with the stored message or a default
 * text.
 */
package com.selnedex.agoramarketsdk

import android.os.RemoteException
import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.ProcessPaymentSuscriptionListener
import com.selnedex.agoramarketsdk.model.BasicResponse

class AgoraClientSDKCheckPaymentResultListener(
    private val listener: ProcessPaymentSuscriptionListener,
    private val reference: String,
    private val failureMessage: String?): IServiceResultListener.Stub() {

    @Throws(RemoteException::class)
    override fun sendResult(results: BasicResponse) {
        // Both branches clear the current OID on the shared AgoraSessionSDK client service before
        // notifying; the ?. call skips this when clientService is null.
        if (results.success) {
            AgoraSessionSDK.clientService?.cleanCurrentOID()
            listener.onProcessPayment(true, "Payment OK", reference)
        } else {
            AgoraSessionSDK.clientService?.cleanCurrentOID()
            listener.onProcessPaymentError(AgoraException(failureMessage
                ?: "Payment failed unknown error"))
        }
    }
}
