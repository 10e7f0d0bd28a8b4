/*
 * Starts the upgrade path once the current purchases are fetched. It looks up the service for the
 * bundle and add-ons, then passes both the purchases and that result on to
 * UpgradeAgoraCurrentCallback, which calls the upgrade.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selnedex.agoramarketsdk.model.InAppPurchase

class UpgradeCurrentSubscriptionCallback(
                private val bundleCode: String,
                private val addOnCodes: Array<String>?,
                private val listener: cAgoraSubscription.Companion.SubscriptionStatusListener
            ) : cAgoraSubscription.Companion.GetCurrentSubscriptionListener {
                override fun onGetCurrentSubscriptionSuccess(purchases: List<InAppPurchase>?) {
                    cAgoraSubscription.getAgoraSubscriptionForFposBundle(
                        bundleCode,
                        addOnCodes,
                        UpgradeAgoraCurrentCallback(purchases, listener)
                    )
                }
            }
