/*
 * Reports the outcome of an upgrade, deciding from the first purchase's next payment date whether
 * the change applies now or waits.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selvorix.pos.bundles.marketplaces.agora.cAgoraSubscription.Companion.SubscriptionChangedStatus
import com.selnedex.agoramarketsdk.model.InAppPurchase
import java.util.Date

class UpgradeSubscriptionCallback(
                private val purchases: List<InAppPurchase>?,
                private val listener: cAgoraSubscription.Companion.SubscriptionStatusListener
            ) : cAgoraSubscription.Companion.SubscriptionUpgradeListener {
                override fun onSubscriptionUpgraded() {
                    // The date is read from the purchases captured before the upgrade call. Null
                    // purchases or a null date take the plain UPDATED path.
                    val nextPaymentMillis = purchases?.get(0)?.nextPaymentDate
                    if (nextPaymentMillis == null) {
                        listener.onSubscriptionStatusChanged(
                            SubscriptionChangedStatus.UPDATED,
                            null
                        )
                        return
                    }
                    // Date reads the value as epoch milliseconds. A value one day ahead of now
                    // yields FUTURE with that date; a value equal to or before now yields UPDATED
                    // with no date.
                    val nextPaymentDate = Date(nextPaymentMillis)
                    val now = Date()
                    if (nextPaymentDate.after(now)) {
                        listener.onSubscriptionStatusChanged(
                            SubscriptionChangedStatus.FUTURE,
                            nextPaymentDate
                        )
                    } else {
                        listener.onSubscriptionStatusChanged(
                            SubscriptionChangedStatus.UPDATED,
                            null
                        )
                    }
                }
                /**
                 * An upgrade error becomes ERROR, and its text is not passed on.
                 */
                override fun onSubscriptionError(error: String) {
                    listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.ERROR, null)
                }
            }
