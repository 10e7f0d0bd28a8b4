/*
 * Holds a single report listener and forwards log strings and exceptions to it; reports are
 * silently dropped while no listener is set.
 */
package com.selvorix.components.core

object FabricCallback {
    private var callback: iReportEvent? = null

    interface iReportEvent {
        fun onLog(s: String)
        fun onLogException(ex: Exception)
    }

    fun setReportEvent(callback: iReportEvent) {
        FabricCallback.callback = callback
    }

    fun reportEvent(e: String) {
        callback?.onLog(e)
    }

    fun reportEvent(e: Exception) {
        callback?.onLogException(e)
    }

}
