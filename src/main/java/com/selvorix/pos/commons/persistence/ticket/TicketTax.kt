/*
 * Holds one tax line of a ticket as observable properties and converts it to and from the
 * sdTicketTax form. Every setter except ticketReference stores the value and then calls
 * dataChanged. dataChanged forwards to the listener registered by setDataChangedListener unless
 * beginTransaction has set the locked flag. Callers can wrap several assignments in
 * beginTransaction and endTransaction(true) to get one notification instead of one per field.
 * getLegacyTicketTax writes the fields out, and setFromLegacyTicketTax builds a new instance from
 * them.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketTax
import kotlin.jvm.Transient

class TicketTax : Comparable<TicketTax> {

    /**
     * Receives this instance after each unlocked change, and while it is null changes are dropped.
     * It is transient, so JVM serialization skips it.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    var line: Int = 0
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    /**
     * This is a single flag rather than a counter, so one endTransaction unlocks even after
     * several beginTransaction calls.
     */
    @Transient
    private var locked = false

    var taxAmount: Double = 0.0
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    var taxBase: Double = 0.0
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    var taxBaseDiscount: Double = 0.0
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    var taxCode: String? = null
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    var taxKind: String? = null
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    var taxPercentage: Double = 0.0
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    var taxSurchargeAmount: Double = 0.0
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    var taxSurchargePercentage: Double = 0.0
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    /**
     * This is a plain property with no dataChanged call, so setting it never notifies the
     * listener.
     */
    @Transient
    var ticketReference: Ticket? = null

    var totalDiscount: Double = 0.0
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    var taxFixedAmount: Double? = 0.0
        get() = field
        set(value) {
            field = value
            dataChanged()
        }

    override operator fun compareTo(other: TicketTax) = this.line - other.line

    private fun dataChanged() {
        if (!locked) {
            fireDataChangedEvent()
        }
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    /**
     * The lock is cleared first so the optional dataChanged call can reach the listener. With the
     * default false, changes made while locked are never reported.
     */
    fun endTransaction(fireDataChanged: Boolean = false) {
        locked = false
        if (fireDataChanged)
            dataChanged()
    }

    fun getLegacyTicketTax(ticket: sdTicket): sdTicketTax {
        val result = ticket.AddLineaImpuesto()

        result.linea = this.line
        result.codigo_Impuesto = this.taxCode
        result.tipo = this.taxKind
        result.porcentaje = this.taxPercentage
        result.porcentajeRECARGO = this.taxSurchargePercentage
        result.impuestoLineal = this.taxFixedAmount
        result.base_Imponible = this.taxBase
        result.cuota = this.taxAmount
        result.recargo = this.taxSurchargeAmount
        result.descuentoBase = this.taxBaseDiscount
        result.descuentoTotal = this.totalDiscount

        return result
    }

    fun setDataChangedListener(listener: IDataChangedCallback?) {
        dataChangedCallback = listener
    }

    interface IDataChangedCallback {
        fun dataChanged(ticketTax: TicketTax)
    }

    companion object {
        fun setFromLegacyTicketTax(legacyTicketTax: sdTicketTax): TicketTax {
            val ticketTax = TicketTax()

            if (legacyTicketTax.linea != null)
                ticketTax.line = legacyTicketTax.linea!!.toInt()
            else
                ticketTax.line = 0

            ticketTax.taxCode = legacyTicketTax.codigo_Impuesto
            ticketTax.taxKind = legacyTicketTax.tipo
            ticketTax.taxPercentage = legacyTicketTax.porcentaje!!.toDouble()
            ticketTax.taxSurchargePercentage = legacyTicketTax.porcentajeRECARGO!!.toDouble()
            ticketTax.taxFixedAmount = legacyTicketTax.impuestoLineal
            ticketTax.taxBase = legacyTicketTax.base_Imponible!!.toDouble()
            ticketTax.taxAmount = legacyTicketTax.cuota!!.toDouble()
            ticketTax.taxSurchargeAmount = legacyTicketTax.recargo!!.toDouble()
            ticketTax.taxBaseDiscount = legacyTicketTax.descuentoBase
            ticketTax.totalDiscount = legacyTicketTax.descuentoTotal

            return ticketTax
        }
    }
}
