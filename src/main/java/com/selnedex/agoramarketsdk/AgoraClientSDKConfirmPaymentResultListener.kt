/*
 * Reports a payment confirmation to a ProcessPaymentSuscriptionListener as a boolean outcome, a
 * text and the reference, clearing the current OID on AgoraSessionSDK's client service in both
 * branches.
 */
package com.selnedex.agoramarketsdk

import android.os.RemoteException
import com.selnedex.agoramarketsdk.interfaces.ProcessPaymentSuscriptionListener
import com.selnedex.agoramarketsdk.model.BasicResponse
import com.selnedex.agoramarketsdk.model.enums.MessageParams
import org.json.JSONObject

class AgoraClientSDKConfirmPaymentResultListener(private val json: JSONObject?,
                                                 private val listener: ProcessPaymentSuscriptionListener,
                                                 private val reference: String): IServiceResultListener.Stub() {

    @Throws(RemoteException::class)
    override fun sendResult(results: BasicResponse) {
        if (results.success) {
            // The success text is read from the optional JSON under the MSG_MESSAGE key name; with
            // no JSON, msg is null and the fixed success text is used.
            val msg = json?.getString(MessageParams.MSG_MESSAGE.name)

            listener.onProcessPayment(true, msg?:"Transaction success", reference)
            AgoraSessionSDK.clientService?.cleanCurrentOID()
        } else {
            AgoraSessionSDK.clientService?.cleanCurrentOID()
            listener.onProcessPayment(false, "Payment not found", reference)
        }
    }
}
