/*
 * Starts an amount-based subscription payment once a keep-alive check answers. If the store is
 * alive, a PaymentRequest is built from the SDK context and the payment listener held in the
 * shared Ref. It is sent with the SDK api key, the quantity, PaymentType.SUSCRIPTION_AMOUNT, the
 * OID from the check and the amount. Otherwise the caller is told the payment failed.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.interfaces.KeepAliveListener
import com.selnedex.agoramarketsdk.interfaces.ProcessPaymentSuscriptionListener
import com.selnedex.agoramarketsdk.model.enums.PaymentType
import com.selnedex.agoramarketsdk.requests.PaymentRequest

import kotlin.jvm.internal.Ref

/**
 * paymentResultRef is read only inside onResponse, so its element must be set before the
 * keep-alive reply arrives.
 */
class SubscriptionAmountKeepAliveListener(
    private val paymentResultRef: Ref.ObjectRef<*>,
    private val quantity: Int,
    private val amount: Double,
    private val listener: ProcessPaymentSuscriptionListener
) : KeepAliveListener {

    override fun onResponse(alive: Boolean, currentOID: String?) {
        if (alive) {
            // The ref's element must be a PaymentFinishedListenerV2, or the cast throws.
            PaymentRequest(
                AgoraClientSDK.context,
                paymentResultRef.element as PaymentFinishedListenerV2
            ).sendToAgoraMarket(AgoraClientSDK.apiKey, quantity, PaymentType.SUSCRIPTION_AMOUNT, currentOID, amount)
        } else {
            // No request is sent; the listener gets false, the inactive message and an empty third
            // argument.
            listener.onProcessPayment(false, "Agora Store Inactive", "")
        }
    }
}
