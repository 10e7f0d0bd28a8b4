/*
 * Acts on the subscription status found in the upgrade flow. ACTIVE becomes UP_TO_DATE and UNKNOWN
 * becomes ERROR at once, while INACTIVE and MISMATCH each post a question to the main looper. For
 * INACTIVE, OK looks up the bundle's service and subscribes to it via
 * UpgradeAgoraSubscriptionCallback. For MISMATCH, OK fetches the current subscription and moves it
 * to the bundle's service via UpgradeCurrentSubscriptionCallback. Unlike the sync flow, the
 * answers here are handled directly in the dialog callback, without a second post.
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

class UpgradeSubscriptionStatusCallback (private val listener: cAgoraSubscription.Companion.SubscriptionStatusListener,
                                              private val subscriptionName: String,
                                              private val context: Context,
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
                            // the status. The listener is called only once the user answers.
                            Handler(Looper.getMainLooper()).post {
                                askToActivate(
                                    subscriptionName,
                                    context,
                                    bundleCode,
                                    addOnCodes,
                                    listener
                                )
                            }
                        }
                        // Here a mismatch is offered to the user as an upgrade instead of being
                        // forced, so the held subscription changes only if the user agrees.
                        SubscriptionStatus.MISMATCH -> {
                            Handler(Looper.getMainLooper()).post {
                                askToUpgrade(context, listener, bundleCode, addOnCodes)
                            }
                        }
                        // No dialog is shown for UNKNOWN.
                        SubscriptionStatus.UNKNOWN -> {
                            listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.ERROR, null)
                        }
                    }
                }

                companion object {
                    /**
                     * Shows the UPGRADE_SUBSCRIPTION text as a non-modal question. Unlike the
                     * other prompts, it is not formatted with the subscription name.
                     */
                    private fun askToUpgrade(
                        context: Context,
                        listener: cAgoraSubscription.Companion.SubscriptionStatusListener,
                        bundleCode: String,
                        addOnCodes: Array<String>?
                    ) {
                        val title = cCore.getMasterLanguageString("Informacion_al_usuario")
                        val message = cCore.getMasterLanguageString("UPGRADE_SUBSCRIPTION")
                        pQuestion.RunNoModal(
                            title,
                            message,
                            context
                        ) { sender, result ->
                            onUpgradeDialogResult(listener, bundleCode, addOnCodes, sender, result)
                        }
                    }

                    /**
                     * The answer is handled on whatever thread runs the dialog callback, with no
                     * extra post to the main looper. sender is not used.
                     */
                    private fun onUpgradeDialogResult(
                        listener: cAgoraSubscription.Companion.SubscriptionStatusListener,
                        bundleCode: String,
                        addOnCodes: Array<String>?,
                        sender: Any?,
                        result: pQuestion.DialogResult?
                    ) {
                        // OK runs three steps: fetch the current purchases, look up the bundle's
                        // service, then call upgradeAgoraSubscription with the first purchase's
                        // service id and that id. UpgradeSubscriptionCallback then reports FUTURE,
                        // UPDATED or ERROR. CANCEL reports CANCELED. Any other result, null
                        // included, reports nothing.
                        when (result) {
                            pQuestion.DialogResult.OK -> {
                                cAgoraSubscription.getCurrentSubscription(
                                    UpgradeCurrentSubscriptionCallback(bundleCode, addOnCodes, listener)
                                )
                            }

                            pQuestion.DialogResult.CANCEL -> {
                                listener.onSubscriptionStatusChanged(SubscriptionChangedStatus.CANCELED, null)
                            }

                            else -> {}
                        }
                    }

                    /**
                     * Shows the ACTIVATE_SUBSCRIPTION text, with subscriptionName put into its
                     * format placeholder, as a non-modal question. The answer goes to
                     * handleActivateDialogResult.
                     */
                    private fun askToActivate(
                        subscriptionName: String,
                        context: Context,
                        bundleCode: String,
                        addOnCodes: Array<String>?,
                        listener: cAgoraSubscription.Companion.SubscriptionStatusListener
                    ) {
                        pQuestion.RunNoModal(
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            String.format(
                                cCore.getMasterLanguageString("ACTIVATE_SUBSCRIPTION"),
                                subscriptionName
                            ),
                            context
                        ) { sender, result ->
                            handleActivateDialogResult(bundleCode, addOnCodes, listener, sender, result)
                        }
                    }

                    private fun handleActivateDialogResult(
                        bundleCode: String,
                        addOnCodes: Array<String>?,
                        listener: cAgoraSubscription.Companion.SubscriptionStatusListener,
                        sender: Any?,
                        result: pQuestion.DialogResult?
                    ) {
                        // OK looks up the bundle's service and subscribes to it, and
                        // UpgradePaymentCallback reports UPDATED or ERROR. CANCEL reports
                        // CANCELED. Any other result, null included, leaves the listener uncalled.
                        when (result) {
                            pQuestion.DialogResult.OK -> {
                                cAgoraSubscription.getAgoraSubscriptionForFposBundle(
                                    bundleCode,
                                    addOnCodes,
                                    UpgradeAgoraSubscriptionCallback(listener)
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
