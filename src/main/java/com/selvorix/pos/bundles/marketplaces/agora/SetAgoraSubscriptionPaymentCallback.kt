/*
 * Adapts the SDK payment outcome to the nullable subscription payment listener. A success calls
 * onSubscriptionSuccess, a failure passes result as the error, and an exception passes its message
 * or a fixed fallback text. When the listener is null, every event is dropped.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selnedex.agoramarketsdk.interfaces.ProcessPaymentSuscriptionListener

class SetAgoraSubscriptionPaymentCallback(private val listener: cAgoraSubscription.Companion.SubscriptionPaymentListener?) :
                ProcessPaymentSuscriptionListener {
                override fun onProcessPayment(success: Boolean, result: String, transactionId: String) {
                    if (success) {
                        listener?.onSubscriptionSuccess()
                    } else {
                        listener?.onSubscriptionError(result)
                    }
                }
                override fun onProcessPaymentError(e: Throwable) {
                    listener?.onSubscriptionError(e.message ?: "Error desconocido")
                }
            }
