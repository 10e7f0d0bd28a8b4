/*
 * Maps the SDK's session start to completed(true) on the wrapped callback on success and to
 * completed(false) on failure.
 */
package com.selvorix.pos.bundles.marketplaces.agora

import com.selnedex.agoramarketsdk.interfaces.StartSessionListener

class StartAgoraSessionCallback (private val callback: cAgoraSubscription.Companion.StartAgoraCallback) : StartSessionListener {
                override fun onStartSessionFailure() {
                    callback.completed(false)
                }
                override fun onStartSessionSuccess() {
                    callback.completed(true)
                }
            }
