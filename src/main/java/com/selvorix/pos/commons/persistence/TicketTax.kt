/*
 * Holds one tax line of a ticket as a Gson-mapped record. It uses the same lock-and-notify scheme
 * as ticket payments, but with only one listener. Every serialized field reports changes through
 * notifyChanged unless a transaction lock is held. The transient total and taxGroup fields change
 * silently.
 */
package com.selvorix.pos.commons.persistence

import com.google.gson.annotations.SerializedName

class TicketTax : Comparable<TicketTax> {
    interface ITicketTaxListener {
        fun dataChanged(data: TicketTax)
    }

    @SerializedName("Line")
    var line: Int? = null
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("TaxCode")
    var taxCode: String? = null
        set(value) {
            field = value
            notifyChanged()
        }
    /**
     * Tax kind defaults to N rather than null, so a new tax line, or one read from JSON without
     * TaxKind, holds N.
     */
    @SerializedName("TaxKind")
    var taxKind: String = "N"
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("TaxPercentage")
    var taxPercentage: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("TaxSurchargePercentage")
    var taxSurchargePercentage: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("TaxFixedAmount")
    var taxFixedAmount: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("TaxBase")
    var taxBase: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("TaxAmount")
    var taxAmount: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("TaxSurchargeAmount")
    var taxSurchargeAmount: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("TaxBaseDiscount")
    var taxBaseDiscount: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }
    @SerializedName("TotalDiscount")
    var totalDiscount: Double = 0.0
        set(value) {
            field = value
            notifyChanged()
        }

    /**
     * Not serialized, and its setter does not notify, so listeners are never told when total or
     * taxGroup changes.
     */
    @Transient
    var total: Double = 0.0

    @Transient
    var taxGroup: String? = null

    @Transient
    var locked = false

    @Transient
    var ticketTaxListener: ITicketTaxListener? = null

    private fun notifyChanged() {
        if (!locked) {
            notifyListener()
        }
    }

    fun notifyListener() {
        ticketTaxListener?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun clearAllListeners() {
        ticketTaxListener = null
    }

    /**
     * As with payments, edits made while locked are only reported when forceNotifyChanged is true.
     */
    fun endTransaction(forceNotifyChanged: Boolean = false) {
        locked = false
        if (forceNotifyChanged) notifyChanged()
    }

    /**
     * Every pair compares as equal, so a stable sort keeps tax lines in their existing order.
     */
    override fun compareTo(other: TicketTax): Int {
        return 0
    }

}
