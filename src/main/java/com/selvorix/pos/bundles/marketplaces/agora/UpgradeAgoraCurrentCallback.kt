/*
 * Once the bundle's target service id is known, calls upgradeAgoraSubscription with the first
 * current purchase's agoraServiceId and that target id, using 0 for either when it is missing.
 * UpgradeSubscriptionCallback receives the outcome together with the same purchases.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selnedex.agoramarketsdk.model.InAppPurchase

class UpgradeAgoraCurrentCallback(
                private val purchases: List<InAppPurchase>?,
                private val listener: cAgoraSubscription.Companion.SubscriptionStatusListener
            ) : cAgoraSubscription.Companion.GetAgoraSubscriptionForFposBundleListener {
                override fun onGetAgoraSubscriptionForFposBundleSuccess(serviceId: Int?) {
                    val currentServiceId = purchases?.get(0)?.paymentService?.agoraServiceId ?: 0
                    cAgoraSubscription.upgradeAgoraSubscription(
                        currentServiceId,
                        serviceId ?: 0,
                        UpgradeSubscriptionCallback(purchases, listener)
                    )
                }
            }
