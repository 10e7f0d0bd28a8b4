/*
 * Wraps one nullable fiscal flag that Gson maps to the IsFiscal key, and notifies a single
 * listener when the flag is set outside a beginTransaction/endTransaction pair.
 */
package com.selvorix.pos.commons.persistence

import com.google.gson.annotations.SerializedName

class TicketFiscalInformation : Comparable<TicketFiscalInformation> {

    @Transient
    var locked: Boolean = false

    @Transient
    var ticketFiscalInformationListener: ITicketFiscalInformationListener? = null

    /**
     * Null stays distinct from false, so a missing key can be told apart from an explicit false.
     */
    @SerializedName("IsFiscal")
    var isFiscal: Boolean? = null
        set(value) {
            field = value
            notifyIfNotLocked()
        }

    fun notifyIfNotLocked() {
        if (!locked) {
            notifyListener()
        }
    }

    fun notifyListener() {
        ticketFiscalInformationListener?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun clearAllListeners() {
        ticketFiscalInformationListener = null
    }

    fun endTransaction(notify: Boolean = false) {
        locked = false
        if (notify) {
            notifyIfNotLocked()
        }
    }

    /**
     * Every instance compares equal, so a stable sort leaves these objects in their existing
     * order.
     */
    override fun compareTo(other: TicketFiscalInformation): Int {
        return 0
    }

    interface ITicketFiscalInformationListener {
        fun dataChanged(ticketFiscalInformation: TicketFiscalInformation)
    }
}
