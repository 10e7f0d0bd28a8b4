/*
 * Subscribes to the service found for the bundle, or to service 0 when none matched.
 * UpgradePaymentCallback reports the payment result.
 */
package com.selvorix.pos.bundles.marketplaces.agora

class UpgradeAgoraSubscriptionCallback(private val listener: cAgoraSubscription.Companion.SubscriptionStatusListener) :
                cAgoraSubscription.Companion.GetAgoraSubscriptionForFposBundleListener {
                override fun onGetAgoraSubscriptionForFposBundleSuccess(serviceId: Int?) {
                    cAgoraSubscription.setAgoraSubscription(serviceId ?: 0, UpgradePaymentCallback(listener))
                }
            }
