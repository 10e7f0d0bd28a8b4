/*
 * Compares the agoraServiceId of the purchase actually held with the id expected for the bundle
 * and add-ons. It reports ACTIVE with the first purchase when they are equal and MISMATCH
 * otherwise.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selnedex.agoramarketsdk.model.InAppPurchase

class SubscriptionStatusMismatchCallback(
                private val actualAgoraServiceId: Int,
                private val listener: cAgoraSubscription.Companion.GetSubscriptionStatusListener,
                private val purchases: List<InAppPurchase>,
            ) : cAgoraSubscription.Companion.GetAgoraSubscriptionForFposBundleListener {
                override fun onGetAgoraSubscriptionForFposBundleSuccess(serviceId: Int?) {
                    // A null expected id, meaning no service matched the bundle, also counts as a
                    // mismatch. Actual 7 with expected 7 gives ACTIVE; actual 7 with expected 9 or
                    // null gives MISMATCH.
                    if (serviceId == null || actualAgoraServiceId != serviceId) {
                        listener.onGetSubscriptionStatusSuccess(
                            cAgoraSubscription.Companion.SubscriptionStatus.MISMATCH,
                            purchases[0]
                        )
                    } else {
                        listener.onGetSubscriptionStatusSuccess(
                            cAgoraSubscription.Companion.SubscriptionStatus.ACTIVE,
                            purchases[0]
                        )
                    }
                }
            }
