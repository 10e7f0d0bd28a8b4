/*
 * Acts on the subscription status found during sync. ACTIVE becomes UP_TO_DATE and UNKNOWN becomes
 * ERROR straight away. MISMATCH forces the held purchase onto the POS through
 * forceFposSubscription. INACTIVE asks the user whether to pay for the named subscription; on OK
 * it looks up the bundle's service and subscribes to it through SyncAgoraSubscriptionCallback. The
 * dialog is shown from a post to the main looper, and its answer is posted back to the main looper
 * again before it is handled.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.selvorix.base.common.pQuestion
import com.selvorix.pos.bundles.marketplaces.agora.cAgoraSubscription.Companion.SubscriptionChangedStatus
import com.selvorix.pos.bundles.marketplaces.agora.cAgoraSubscription.Companion.SubscriptionStatus
import com.selvorix.pos.commons.persistence.cCore
import com.selnedex.agoramarketsdk.model.InAppPurchase

class SyncSubscriptionStatusCallback (private val listener: cAgoraSubscription.Companion.SubscriptionStatusListener,
                                           private val context: Context,
                                           private val subscriptionName: String,
                                           private val bundleCode: String,
                                           private val addOnCodes: Array<String>?
            ) : cAgoraSubscription.Companion.GetSubscriptionStatusListener {
                override fun onGetSubscriptionStatusSuccess(
                    subscriptionStatus: SubscriptionStatus,
                    purchase: InAppPurchase?
                ) {
                    when (subscriptionStatus) {
                        SubscriptionStatus.ACTIVE -> {
                            listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.UP_TO_DATE, null)
                        }
                        SubscriptionStatus.INACTIVE -> {
                            // Posting puts the dialog on the UI thread whatever thread delivered
                            // this status. The listener hears nothing until the user answers.
                            Handler(Looper.getMainLooper()).post {
                                askToSubscribe(
                                    subscriptionName,
                                    context,
                                    bundleCode,
                                    addOnCodes,
                                    listener
                                )
                            }
                        }
                        // Needs a non-null purchase. SubscriptionStatusMismatchCallback supplies
                        // one by passing the first purchase with MISMATCH. The outcome reaches the
                        // listener through SyncForceFposCallback.
                        SubscriptionStatus.MISMATCH -> {
                            // Forzar subscripción actual
                            cAgoraSubscription.forceFposSubscription(
                                context,
                                listOf(purchase!!),
                                SyncForceFposCallback(listener)
                            )
                        }
                        // No dialog is shown for UNKNOWN.
                        SubscriptionStatus.UNKNOWN -> {
                            listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.ERROR, null)
                        }
                    }
                }

                companion object {
                    /**
                     * Builds the question from the PAY_SUBSCRIPTION text, with subscriptionName
                     * put into its format placeholder by String.format, and shows it non-modally.
                     * The answer goes to postDialogResultToMain.
                     */
                    private fun askToSubscribe(
                        subscriptionName: String,
                        context: Context,
                        bundleCode: String,
                        addOnCodes: Array<String>?,
                        listener: cAgoraSubscription.Companion.SubscriptionStatusListener
                    ) {
                        val title = cCore.getMasterLanguageString("Informacion_al_usuario")
                        val message = String.format(
                            cCore.getMasterLanguageString("PAY_SUBSCRIPTION"),
                            subscriptionName
                        )
                        pQuestion.RunNoModal(
                            title,
                            message,
                            context
                        ) { sender, result ->
                            postDialogResultToMain(bundleCode, addOnCodes, listener, sender, result)
                        }
                    }

                    /**
                     * Moves back onto the main looper before the answer is handled, so the
                     * follow-up lookup always starts from the UI thread whatever thread ran the
                     * dialog callback. sender is not used.
                     */
                    private fun postDialogResultToMain(
                        bundleCode: String,
                        addOnCodes: Array<String>?,
                        listener: cAgoraSubscription.Companion.SubscriptionStatusListener,
                        sender: Any?,
                        result: pQuestion.DialogResult?
                    ) {
                        Handler(Looper.getMainLooper()).post {
                            onDialogResult(result, bundleCode, addOnCodes, listener)
                        }
                    }

                    private fun onDialogResult(
                        result: pQuestion.DialogResult?,
                        bundleCode: String,
                        addOnCodes: Array<String>?,
                        listener: cAgoraSubscription.Companion.SubscriptionStatusListener
                    ) {
                        // OK starts the subscribe chain: bundle lookup, then setAgoraSubscription,
                        // then SyncSubscriptionPaymentCallback reports UPDATED or ERROR. CANCEL
                        // reports CANCELED. Any other result, null included, reports nothing to
                        // the listener.
                        when (result) {
                            pQuestion.DialogResult.OK -> {
                                cAgoraSubscription.getAgoraSubscriptionForFposBundle(
                                    bundleCode,
                                    addOnCodes,
                                    SyncAgoraSubscriptionCallback(listener)
                                )
                            }

                            pQuestion.DialogResult.CANCEL -> {
                                listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.CANCELED, null)
                            }

                            else -> {}
                        }
                    }
                }
            }
