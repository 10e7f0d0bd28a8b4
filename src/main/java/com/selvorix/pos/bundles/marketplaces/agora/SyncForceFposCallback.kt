/*
 * Turns the outcome of forcing the held subscription during sync into a status change. It reports
 * UPDATED on success and ERROR on failure, with no date in either case.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selvorix.pos.bundles.marketplaces.agora.cAgoraSubscription.Companion.SubscriptionChangedStatus

class SyncForceFposCallback(private val listener: cAgoraSubscription.Companion.SubscriptionStatusListener) :
                cAgoraSubscription.Companion.ForceFposSubscriptionListener {
                override fun completed(success: Boolean) {
                    if (success) {
                        listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.UPDATED, null)
                    } else {
                        listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.ERROR, null)
                    }
                }
            }
