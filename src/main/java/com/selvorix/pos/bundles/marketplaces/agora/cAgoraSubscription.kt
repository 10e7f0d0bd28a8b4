package com.selvorix.pos.bundles.marketplaces.agora

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pMessage
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.cloud.commons.restful.bundles.cRestfulCreateSubscription
import com.selvorix.cloud.commons.restful.bundles.cRestfulUpdateSubscription
import com.selvorix.pos.bundles.cBundlesWrapper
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
                        // Without a session the listener gets null at once, on the thread that ran
                        // the initialize callback, and no worker thread is started.
                        listener.onGetAvailableSubscriptionsSuccess(null)
                        return
                    }
                    // The SDK list is a remote call, so it runs on a new thread; the listener is
                    // therefore called on that worker thread, not on the thread that asked.
                    Thread {
                        val services: List<PaymentService?>? = try {
                            AgoraClientSDK.getAvailablePaymentServices()
                        } catch (e: Exception) {
                            pMessage.AddErrorLog("cAgoraSubscription.getAvailableSubscriptions", e.message, e)
                            if (psCommon.isExtendedLog()) e.printStackTrace()
                            null
                        }
                        // A failed call reaches the listener as null, the same as a session that
                        // could not be started, so callers cannot tell the two apart.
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
            // The matching of the bundle and add-ons against the offered services is done by the
            // callback once the list arrives.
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
                        // This runs on the worker thread, so a listener that touches views has to
                        // post to the main thread itself.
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
                    // Unlike the lists, the payment is started straight from the initialize
                    // callback without a worker thread; its outcome reaches the listener through
                    // SetAgoraSubscriptionPaymentCallback.
                    AgoraClientSDK.processPayment(serviceId, SetAgoraSubscriptionPaymentCallback(listener))
                }
            })
        }

        // Changes the marketplace service from the current one to the new one, taking effect when
        // the current one expires (its next payment date, or now when the purchase has none). The
        // outcome reaches the listener.
        fun upgradeAgoraSubscription(currentServiceId: Int, newServiceId: Int, listener: SubscriptionUpgradeListener) {
            cAgora.initializeAgoraClient(object : cAgora.Companion.IInitializeAgoraCallback {
                override fun completed(success: Boolean) {
                    if (!success) {
                        listener.onSubscriptionError(ExceptionMessage.ERRORMSG_NON_ACTIVE_SESSION.value)
                        return
                    }
                    Thread {
                        // The text kept when the change fails without an exception, or when the
                        // exception has no message.
                        var error = "Error desconocido"
                        val changed = try {
                            // The change date is the matching purchase's next payment date. When
                            // the list is null, no purchase has currentServiceId or the date is
                            // null, the current time is used instead.
                            val expiration = AgoraClientSDK.getInAppPurchases()
                                ?.firstOrNull { it.paymentService.agoraServiceId == currentServiceId }
                                ?.nextPaymentDate ?: System.currentTimeMillis()
                            // The returned flag decides between onSubscriptionUpgraded and
                            // onSubscriptionError; a false result without an exception reports the
                            // fallback text.
                            AgoraClientSDK.changeServiceTypeWhenExpired(
                                currentServiceId,
                                pBasics.getRFC3339FromDateTime(Date(expiration)),
                                newServiceId
                            )
                        } catch (e: Exception) {
                            pMessage.AddErrorLog("cAgoraSubscription.upgradeAgoraSubscription", e.message, e)
                            if (psCommon.isExtendedLog()) e.printStackTrace()
                            error = e.message ?: error
                            false
                        }
                        // The listener is called on the worker thread, whichever branch is taken.
                        if (changed) listener.onSubscriptionUpgraded() else listener.onSubscriptionError(error)
                    }.start()
                }
            })
        }

        // Sets this terminal's FPOS subscription to the bundle (with its add-ons) the marketplace
        // purchase is for: the purchase's service code is the bundle's external code followed by
        // its add-ons' external codes. ForceFposSubscriptionCallback handles the cloud's answer.
        fun forceFposSubscription(context: Context, purchases: List<InAppPurchase>, listener: ForceFposSubscriptionListener) {
            val callback = ForceFposSubscriptionCallback(context, listener)
            // Only the first purchase is looked at; an empty list gives a null service code and so
            // the error path.
            val serviceCode = purchases.firstOrNull()?.let { it.paymentService.serviceId }
            val bundle = if (pBasics.isNotNullAndEmpty(serviceCode)) findFposBundle(serviceCode!!) else null
            if (bundle == null) {
                // The failure is posted rather than called directly, so the callback runs on the
                // main thread after this method has returned.
                Handler(Looper.getMainLooper()).post {
                    callback.onFinished(null, cRestfulBase.RequestResultStatus.Error, null)
                }
                return
            }
            val subscription = cBundlesWrapper.composeSubscription(bundle.first, bundle.second)
            // A terminal with no subscription id yet gets one created; otherwise the existing
            // subscription is replaced by the composed one.
            if (cBundlesWrapper.getSubscribedId() == null) {
                val request = cRestfulCreateSubscription(subscription)
                request.setRequestCallback(callback)
                request.run()
            } else {
                val request = cRestfulUpdateSubscription(cBundlesWrapper.getSubscribedId(), subscription)
                request.setRequestCallback(callback)
                request.run()
            }
        }

        // The bundle id and add-on ids whose external codes, bundle first, make up the service
        // code; null when no bundle of the catalogue does.
        private fun findFposBundle(serviceCode: String): Pair<String, Array<String>>? {
            val bundles = cBundlesWrapper.getBundles() ?: return null
            for (bundle in bundles) {
                val bundleCode = bundle.externalCode
                // Bundles without an external code are skipped, and the bundle's code must be the
                // start of the service code.
                if (!pBasics.isNotNullAndEmpty(bundleCode) || !serviceCode.startsWith(bundleCode)) continue
                var rest = serviceCode.substring(bundleCode.length)
                val addOnIds = ArrayList<String>()
                // Each pass strips one add-on code from the front. Example: service code "B1A2A3",
                // bundle code "B1", add-on codes "A2" and "A3": rest goes "A2A3", then "A3", then
                // "", giving both add-on ids.
                while (rest.isNotEmpty()) {
                    val addOn = bundle.addOns?.firstOrNull { offer ->
                        val code = cBundlesWrapper.getAddOnExternalCode(offer.addOnId)
                        // An add-on is used once at most. An empty code is refused because it
                        // would match any rest without shortening it.
                        !addOnIds.contains(offer.addOnId) && code.isNotEmpty() && rest.startsWith(code)
                    } ?: break
                    rest = rest.substring(cBundlesWrapper.getAddOnExternalCode(addOn.addOnId).length)
                    addOnIds.add(addOn.addOnId)
                }
                // Only a service code used up completely is a match, and the first such bundle in
                // catalogue order wins; leftover text moves on to the next bundle.
                if (rest.isEmpty()) return Pair(bundle.id, addOnIds.toTypedArray())
            }
            return null
        }
    }
}
