/*
 * Handles the result of the request that forces a subscription onto the POS. On success it shows
 * an information message and gives ShowMessage a restart of the app as its trailing action; the
 * listener is not called on this path. Any other status shows an error message whose trailing
 * action calls completed(false) on the listener.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import android.app.Activity
import android.content.Context
import com.selvorix.base.common.pEnum
import com.selvorix.base.common.pMessage
import com.selvorix.cloud.commons.restful.cRestfulBase
import com.selvorix.pos.cMain
import com.selvorix.pos.commons.persistence.cCore

class ForceFposSubscriptionCallback(
                private val context: Context,
                private val listener: cAgoraSubscription.Companion.ForceFposSubscriptionListener,
            ) : cRestfulBase.RequestCallback {
                override fun onFinished(
                    syncResult: Any?,
                    resultStatus: cRestfulBase.RequestResultStatus?,
                    location: Any?
                ) {
                    // Any status other than Successful, null included, takes the error branch.
                    if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                        val message = cCore.getMasterLanguageString("BUNDLE_AUTOSELECTED_BY_AGORA")
                        pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            message,
                            pEnum.MessageKind.Information
                        ) {
                            // The restart is handed to ShowMessage rather than run directly, so it
                            // is tied to the message instead of running as soon as the result
                            // arrives.
                            restartFpos(context = context)
                        }
                    } else {
                        val message = cCore.getMasterLanguageString("BUNDLE_AUTOSELECTED_BY_AGORA_ERROR")
                        pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            message,
                            pEnum.MessageKind.Error
                        ) {
                            notifyFailed(listener)
                        }
                    }
                }

                /**
                 * Progress steps are ignored.
                 */
                override fun onStep(step: String?) {}

                companion object {
                    private fun restartFpos(context: Context) {
                        restartApp(context)
                    }

                    private fun restartApp(context: Context) {
                        // Requires the application object to be a cMain and the given context to
                        // be an Activity; otherwise either cast throws ClassCastException.
                        val app = context.applicationContext as cMain
                        app.RestartApp(context as Activity)
                    }

                    private fun notifyFailed(listener: cAgoraSubscription.Companion.ForceFposSubscriptionListener) {
                        listener.completed(false)
                    }
                }
            }
