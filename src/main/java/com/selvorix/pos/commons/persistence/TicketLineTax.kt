/*
 * Stores one tax entry of a ticket line and reports edits to a single optional listener. Every
 * setter assigns the value and, unless locked, calls the listener even when nothing changed.
 * beginTransaction and endTransaction bracket a batch of edits.
 */
package com.selvorix.pos.commons.persistence

import com.google.gson.annotations.SerializedName

class TicketLineTax : Comparable<TicketLineTax> {
    @SerializedName("TaxCode")
    var taxCode: String = ""
        set(nvalue) {
            field = nvalue
            notifyIfUnlocked()
        }
    @SerializedName("TaxKind")
    var taxKind: String? = null
        set(newvalue) {
            field = newvalue
            notifyIfUnlocked()
        }
    @SerializedName("TaxCalculation")
    var taxCalculation: String? = null
        set(newvalue) {
            field = newvalue
            notifyIfUnlocked()
        }
    @SerializedName("TaxPercentage")
    var taxPercentage: Double = 0.0
        set(newvalue) {
            field = newvalue
            notifyIfUnlocked()
        }
    @SerializedName("TaxSurchargePercentage")
    var taxSurchargePercentage: Double = 0.0
        set(newvalue) {
            field = newvalue
            notifyIfUnlocked()
        }
    @SerializedName("TaxFixedAmount")
    var taxFixedAmount: Double = 0.0
        set(newvalue) {
            field = newvalue
            notifyIfUnlocked()
        }

    interface ITicketLineTaxListener {
        fun dataChanged(line: TicketLineTax)
    }

    @Transient
    var locked = false

    /**
     * Holds one listener only; assigning a new one replaces the previous one.
     */
    @Transient
    var ticketLineTaxListener: ITicketLineTaxListener? = null

    fun notifyIfUnlocked() {
        if (!locked) notifyListener()
    }

    fun notifyListener() {
        if (ticketLineTaxListener != null) ticketLineTaxListener!!.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    /**
     * The lock is cleared first, so with notify true the listener is called once.
     */
    public fun endTransaction(notify: Boolean = false) {
        locked = false
        if (notify) notifyIfUnlocked()
    }

    public fun clearAllListeners() {
        ticketLineTaxListener = null
    }

    /**
     * Every pair compares equal, so sorting a list of taxes, as TicketLineSupplement.sortTaxes
     * does, leaves their order unchanged.
     */
    override fun compareTo(other: TicketLineTax): Int {
        return 0
    }
}
