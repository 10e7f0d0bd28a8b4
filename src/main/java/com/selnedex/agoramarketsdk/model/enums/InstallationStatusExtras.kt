/*
 * Compile-time string keys for extra data sent with an installation status, each equal to its own
 * constant name.
 */
package com.selnedex.agoramarketsdk.model.enums

class InstallationStatusExtras {
    companion object {
        const val ERROR = "ERROR"
        const val MESSAGE = "MESSAGE"
        const val DOWNLOADEDBYTES = "DOWNLOADEDBYTES"
        const val PACKAGENAME = "PACKAGENAME"
    }
}
