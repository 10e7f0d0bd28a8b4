/*
 * Reports a payment made during sync as UPDATED, or as ERROR on failure. The error text is
 * dropped, and no date is passed in either case.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selvorix.pos.bundles.marketplaces.agora.cAgoraSubscription.Companion.SubscriptionChangedStatus

class SyncSubscriptionPaymentCallback (private val listener: cAgoraSubscription.Companion.SubscriptionStatusListener) :
                cAgoraSubscription.Companion.SubscriptionPaymentListener {
                override fun onSubscriptionSuccess() {
                    listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.UPDATED, null)
                }
                override fun onSubscriptionError(error: String) {
                    listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.ERROR, null)
                }
            }
