package com.selvorix.pos.bundles.marketplaces.agora

import com.selvorix.base.common.pMessage
import com.selvorix.base.common.psCommon
import com.selnedex.agoramarketsdk.AgoraClientSDK
import com.selnedex.agoramarketsdk.model.InAppPurchase
import com.selnedex.agoramarketsdk.model.PaymentService
import com.selnedex.agoramarketsdk.model.enums.ExceptionMessage
import java.util.Date

/**
 * The FPOS subscription as the Agora marketplace sells it: the services on offer, the purchases of
 * this terminal and the payment of a service. The SDK session is started through cAgora first; the
 * SDK's lists are read on a worker thread, since they are remote calls.
 */
class cAgoraSubscription {

    companion object {

        enum class SubscriptionStatus {
            ACTIVE,
            INACTIVE,
            MISMATCH,
            UNKNOWN
        }

        enum class SubscriptionChangedStatus {
            UP_TO_DATE,
            UPDATED,
            FUTURE,
            ERROR,
            CANCELED
        }

        interface StartAgoraCallback {
            fun completed(success: Boolean)
        }

        interface GetAvailableSubscriptionsListener {
            fun onGetAvailableSubscriptionsSuccess(subs: List<PaymentService?>?)
        }

        interface GetAgoraSubscriptionForFposBundleListener {
            fun onGetAgoraSubscriptionForFposBundleSuccess(serviceId: Int?)
        }

        interface GetCurrentSubscriptionListener {
            fun onGetCurrentSubscriptionSuccess(purchases: List<InAppPurchase>?)
        }

        interface GetSubscriptionStatusListener {
            fun onGetSubscriptionStatusSuccess(subscriptionStatus: SubscriptionStatus, purchase: InAppPurchase?)
        }

        interface SubscriptionStatusListener {
            fun onSubscriptionStatusChanged(status: SubscriptionChangedStatus, date: Date?)
        }

        interface SubscriptionPaymentListener {
            fun onSubscriptionSuccess()
            fun onSubscriptionError(error: String)
        }

        interface SubscriptionUpgradeListener {
            fun onSubscriptionUpgraded()
            fun onSubscriptionError(error: String)
        }

        interface ForceFposSubscriptionListener {
            fun completed(success: Boolean)
        }

        // The services the marketplace offers this app; null when the session can't be started or
        // the SDK call fails.
        fun getAvailableSubscriptions(listener: GetAvailableSubscriptionsListener) {
            cAgora.initializeAgoraClient(object : cAgora.Companion.IInitializeAgoraCallback {
                override fun completed(success: Boolean) {
                    if (!success) {
                        listener.onGetAvailableSubscriptionsSuccess(null)
                        return
                    }
                    Thread {
                        val services: List<PaymentService?>? = try {
                            AgoraClientSDK.getAvailablePaymentServices()
                        } catch (e: Exception) {
                            pMessage.AddErrorLog("cAgoraSubscription.getAvailableSubscriptions", e.message, e)
                            if (psCommon.isExtendedLog()) e.printStackTrace()
                            null
                        }
                        listener.onGetAvailableSubscriptionsSuccess(services)
                    }.start()
                }
            })
        }

        // The Agora service id sold for the bundle with these add-ons, or null when none matches.
        fun getAgoraSubscriptionForFposBundle(
            bundleCode: String,
            addOnCodes: Array<String>?,
            listener: GetAgoraSubscriptionForFposBundleListener
        ) {
            getAvailableSubscriptions(AgoraSubscriptionForFposBundleCallback(bundleCode, addOnCodes, listener))
        }

        // The purchases of this terminal; null when the session can't be started or the SDK call
        // fails.
        fun getCurrentSubscription(listener: GetCurrentSubscriptionListener) {
            cAgora.initializeAgoraClient(object : cAgora.Companion.IInitializeAgoraCallback {
                override fun completed(success: Boolean) {
                    if (!success) {
                        listener.onGetCurrentSubscriptionSuccess(null)
                        return
                    }
                    Thread {
                        val purchases: List<InAppPurchase>? = try {
                            AgoraClientSDK.getInAppPurchases()
                        } catch (e: Exception) {
                            pMessage.AddErrorLog("cAgoraSubscription.getCurrentSubscription", e.message, e)
                            if (psCommon.isExtendedLog()) e.printStackTrace()
                            null
                        }
                        listener.onGetCurrentSubscriptionSuccess(purchases)
                    }.start()
                }
            })
        }

        // Pays the service through the marketplace; the outcome reaches the listener.
        fun setAgoraSubscription(serviceId: Int, listener: SubscriptionPaymentListener?) {
            cAgora.initializeAgoraClient(object : cAgora.Companion.IInitializeAgoraCallback {
                override fun completed(success: Boolean) {
                    if (!success) {
                        listener?.onSubscriptionError(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value)
                        return
                    }
                    AgoraClientSDK.processPayment(serviceId, SetAgoraSubscriptionPaymentCallback(listener))
                }
            })
        }
    }
}
