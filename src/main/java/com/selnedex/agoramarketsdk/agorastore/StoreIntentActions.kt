/*
 * Lists the intent actions for asking the store to install or uninstall an app, and the actions
 * the store uses to report back. Each response action stands for one stage or outcome of an
 * operation, so a receiver registers for each action it wants to handle, matching the full string.
 */
package com.selnedex.agoramarketsdk.agorastore

class StoreIntentActions {

    companion object {
        /**
         * Install and uninstall are the two requests; every other constant here is a response
         * action under the same store prefix.
         */
        const val ACTION_INSTALL_APP = "com.selnedex.agoramarketsdk.store.ACTION_INSTALL_APP"

        const val ACTION_UNINSTALL_APP = "com.selnedex.agoramarketsdk.store.ACTION_UNINSTALL_APP"

        /**
         * A general status report, separate from the per-stage install and uninstall actions
         * below.
         */
        const val ACTION_RESPONSE_APP_STATUS = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_APP_STATUS"

        const val ACTION_RESPONSE_DOWNLOADING_APP = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_DOWNLOADING_APP"

        const val ACTION_RESPONSE_INSTALLING_APP = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_INSTALLING_APP"

        const val ACTION_RESPONSE_UNINSTALLING_APP = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_UNINSTALLING_APP"

        /**
         * Failure and finish actions are distinct per operation, so a listener waiting for an
         * outcome must register for both to learn how an operation ended.
         */
        const val ACTION_RESPONSE_INSTALL_APP_FAILURE = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_INSTALL_APP_FAILURE"

        const val ACTION_RESPONSE_UNINSTALL_APP_FAILURE = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_UNINSTALL_APP_FAILURE"

        const val ACTION_RESPONSE_INSTALL_APP_FINISH = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_INSTALL_APP_FINISH"

        const val ACTION_RESPONSE_UNINSTALL_APP_FINISH = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_UNINSTALL_APP_FINISH"

        const val ACTION_RESPONSE_INSTALL_APP_START = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_INSTALL_APP_START"

        const val ACTION_RESPONSE_UNINSTALL_APP_START = "com.selnedex.agoramarketsdk.store.ACTION_RESPONSE_UNINSTALL_APP_START"

    }
}
