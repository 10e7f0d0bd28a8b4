/*
 * Groups installation states as compile-time string constants rather than an enum, so each state
 * travels and compares as a plain String whose value equals its constant name.
 */
package com.selnedex.agoramarketsdk.model.enums

class InstallationStatus {
    companion object {
        const val NOT_INSTALLED = "NOT_INSTALLED"
        const val INSTALLED = "INSTALLED"
        const val UNINSTALLED = "UNINSTALLED"
        const val INSTALLING = "INSTALLING"
        const val UNINSTALLING = "UNINSTALLING"
        const val DOWNLOADING = "DOWNLOADING"
        const val PENDING_INSTALL = "PENDING_INSTALL"
        const val PENDING_UNINSTALL = "PENDING_UNINSTALL"
        const val CANCEL_INSTALL = "CANCEL_INSTALL"
        const val TO_UPDATE = "TO_UPDATE"
        const val ERROR = "ERROR"
        const val STARTING = "STARTING"
    }
}
