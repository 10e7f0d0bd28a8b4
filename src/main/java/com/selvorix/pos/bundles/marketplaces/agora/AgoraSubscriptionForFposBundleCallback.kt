/*
 * Builds one lookup key by appending each add-on's external code, in array order, to the bundle's
 * external code. It then scans the available subscriptions for one whose serviceId equals that key
 * and reports its agoraServiceId, or null when none matches.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selvorix.pos.bundles.cBundlesWrapper
import com.selnedex.agoramarketsdk.model.PaymentService

class AgoraSubscriptionForFposBundleCallback(private val bundleCode: String,
    private val addOnCodes: Array<String>?,
    private val listener: cAgoraSubscription.Companion.GetAgoraSubscriptionForFposBundleListener
) : cAgoraSubscription.Companion.GetAvailableSubscriptionsListener {
    override fun onGetAvailableSubscriptionsSuccess(subs: List<PaymentService?>?) {
        var bundleExtern: String = cBundlesWrapper.getBundleExternalCode(bundleCode)
        if (addOnCodes != null) {
            for (addOn in addOnCodes) {
                // The order of the add-ons matters: bundle external "B" with add-on externals "X"
                // and "Y" gives "BXY", and "BYX" would not match.
                bundleExtern += cBundlesWrapper.getAddOnExternalCode(addOn)
            }
        }
        if (subs != null) {
            for (subscription in subs) {
                if (subscription!!.serviceId.equals(bundleExtern)) {
                    listener.onGetAgoraSubscriptionForFposBundleSuccess(subscription.agoraServiceId)
                    return
                }
            }
        }
        // Reached when subs is null, empty or has no match.
        listener.onGetAgoraSubscriptionForFposBundleSuccess(null)
    }
}
