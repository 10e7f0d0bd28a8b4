/*
 * Subscribes to the service found for the bundle through setAgoraSubscription, using 0 when no
 * service matched. SyncSubscriptionPaymentCallback turns the payment outcome into a status change.
 */
package com.selvorix.pos.bundles.marketplaces.agora

class SyncAgoraSubscriptionCallback(private val listener: cAgoraSubscription.Companion.SubscriptionStatusListener) :
                cAgoraSubscription.Companion.GetAgoraSubscriptionForFposBundleListener {
                override fun onGetAgoraSubscriptionForFposBundleSuccess(serviceId: Int?) {
                    cAgoraSubscription.setAgoraSubscription(
                        serviceId ?: 0,
                        SyncSubscriptionPaymentCallback(listener)
                    )
                }
            }
