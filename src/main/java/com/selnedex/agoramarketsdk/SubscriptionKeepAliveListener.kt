/*
 * Starts a plain subscription payment once a keep-alive check answers. If the store is alive, a
 * PaymentRequest is built from the SDK context and the payment listener held in the shared Ref. It
 * is sent with the api key, quantity and PaymentType.SUSCRIPTION, plus the OID from the check. If
 * the store is not alive, the caller gets a failed-payment callback.
 */
package com.selnedex.agoramarketsdk

import com.selnedex.agoramarketsdk.interfaces.KeepAliveListener
import com.selnedex.agoramarketsdk.interfaces.ProcessPaymentSuscriptionListener
import com.selnedex.agoramarketsdk.model.enums.PaymentType
import com.selnedex.agoramarketsdk.requests.PaymentRequest

import kotlin.jvm.internal.Ref

/**
 * The Ref's element is read when onResponse runs, not at construction, so it only needs to be
 * filled in before the keep-alive reply arrives.
 */
class SubscriptionKeepAliveListener(
    private val paymentResultRef: Ref.ObjectRef<*>,
    private val quantity: Int,
    private val listener: ProcessPaymentSuscriptionListener
) : KeepAliveListener {

    override fun onResponse(alive: Boolean, currentOID: String?) {
        // Plain subscriptions send an amount of 0.0, which is the slot where
        // SubscriptionAmountKeepAliveListener passes its amount.
        if (alive) {
            // The ref's element must be a PaymentFinishedListenerV1, or the cast throws.
            PaymentRequest(
                AgoraClientSDK.context,
                paymentResultRef.element as PaymentFinishedListenerV1
            ).sendToAgoraMarket(
                AgoraClientSDK.apiKey,
                quantity,
                PaymentType.SUSCRIPTION,
                currentOID, 0.0
            )
        } else {
            // The inactive case sends no request and reports false with an empty third argument.
            listener.onProcessPayment(false, "Agora Store Inactive", "")
        }
    }
}
