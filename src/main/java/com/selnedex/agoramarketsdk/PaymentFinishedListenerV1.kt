/*
 * Turns a payment result reported through IPaymentStoreResult into SDK calls and callbacks on the
 * caller's ProcessPaymentSuscriptionListener. A completed payment is confirmed with
 * AgoraClientSDK. That confirmation uses the transaction id from the result JSON, or the session's
 * current OID when the id is null or empty. A failure either goes straight to the listener as an
 * error or is checked against the current OID. Any other status becomes an error that names the
 * status.
 */
package com.selnedex.agoramarketsdk

import android.util.Log

import com.selnedex.agoramarketsdk.exceptions.AgoraException
import com.selnedex.agoramarketsdk.interfaces.IPaymentStoreResult
import com.selnedex.agoramarketsdk.interfaces.ProcessPaymentSuscriptionListener
import com.selnedex.agoramarketsdk.model.enums.MessageParams
import com.selnedex.agoramarketsdk.model.enums.PaymentStatus

import org.json.JSONObject

class PaymentFinishedListenerV1(
    private val listener: ProcessPaymentSuscriptionListener
) : IPaymentStoreResult {

    override fun paymentFinished(paymentStatus: PaymentStatus, jsonObject: JSONObject?) {
        Log.d(AgoraClientSDK.TAG, "paymentFinished pagos in app v1:" + paymentStatus.name)
        when (paymentStatus) {

            PaymentStatus.COMPLETED -> {
                var currentOID = jsonObject?.getString(MessageParams.MSG_TX_ID.name)
                // A null jsonObject and an empty MSG_TX_ID value both fall back to the OID held by
                // the client service, which may itself be null.
                if (currentOID.isNullOrEmpty()) {
                    currentOID = AgoraSessionSDK.clientService?.getCurrentOID()
                    Log.d(AgoraClientSDK.TAG, "checkPaymentToAgora oid null confirmPayment")
                }
                AgoraClientSDK.confirmSuccessPaymentToAgora(currentOID, listener, jsonObject)
            }

            PaymentStatus.FAILURE -> {
                var message: String? = null
                // A missing or unreadable message is only logged, so message stays null and the
                // check below takes the server route.
                try {
                    message = jsonObject?.getString(MessageParams.MSG_MESSAGE.name)
                    Log.d(AgoraClientSDK.TAG, "checkPaymentToAgora oid null confirmPayment")
                } catch (e: Exception) {
                    Log.e(AgoraClientSDK.TAG, "Error getting msg", e)
                }
                var currentOID = AgoraSessionSDK.clientService?.getCurrentOID()

                // This is an error only when there is no current OID and a message exists. With
                // OID null and message "declined" the result is AgoraException("declined"); with
                // OID "A1" and the same message, checkPaymentToAgora receives the message.
                if (currentOID.isNullOrEmpty() && !message.isNullOrEmpty()) {
                    listener.onProcessPaymentError(AgoraException(message))
                } else {
                    AgoraClientSDK.checkPaymentToAgora(AgoraSessionSDK.clientService?.getCurrentOID(), listener, message)
                }
            }

            else -> {
                // Statuses other than COMPLETED and FAILURE end here with no server call; a status
                // named X yields "Exception :X".
                listener.onProcessPaymentError(AgoraException("Exception :" + paymentStatus.name))
            }
        }
    }
}
