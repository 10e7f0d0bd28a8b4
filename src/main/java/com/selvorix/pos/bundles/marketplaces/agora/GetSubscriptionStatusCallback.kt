/*
 * Turns the current purchases into a subscription status. No purchases gives INACTIVE with no
 * purchase. Otherwise it reads the first purchase's agoraServiceId and looks up the id expected
 * for the bundle and add-ons, and SubscriptionStatusMismatchCallback decides between ACTIVE and
 * MISMATCH.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selnedex.agoramarketsdk.model.InAppPurchase

class GetSubscriptionStatusCallback (private val listener: cAgoraSubscription.Companion.GetSubscriptionStatusListener,
                                          private val bundleCode: String,
                                          private val addOnCodes: Array<String>?,
            ) : cAgoraSubscription.Companion.GetCurrentSubscriptionListener {
                override fun onGetCurrentSubscriptionSuccess(purchases: List<InAppPurchase>?) {
                    if (purchases.isNullOrEmpty()) {
                        listener.onGetSubscriptionStatusSuccess(
                            cAgoraSubscription.Companion.SubscriptionStatus.INACTIVE,
                            null
                        )
                        return
                    }
                    // Only the first purchase is compared, and its paymentService must be
                    // non-null.
                    val serviceId = purchases[0].paymentService!!.agoraServiceId
                    cAgoraSubscription.getAgoraSubscriptionForFposBundle(
                        bundleCode,
                        addOnCodes,
                        SubscriptionStatusMismatchCallback(serviceId, listener, purchases)
                    )
                }
            }
