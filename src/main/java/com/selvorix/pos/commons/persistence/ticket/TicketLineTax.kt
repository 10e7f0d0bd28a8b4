/*
 * Holds one tax applied to a ticket line and converts it to and from the legacy sdTicketLineTax
 * form. Every property setter calls dataChanged, which notifies the single registered listener
 * unless a transaction is open. Callers wrap batch edits in beginTransaction and
 * endTransaction(true) to get one notification instead of one per property. The callback, lock
 * flag and ticket reference are transient, so serialization skips them.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineTax

class TicketLineTax : Comparable<TicketLineTax> {

    companion object {
        /**
         * Copies the legacy tax fields and derives the amount from the line totals: importeTotal
         * 121.0 with ImporteTotalBase 100.0 gives taxBase 100.0 and taxAmount 21.0. A fresh object
         * has no listener yet, so these setter calls notify nobody, and taxSurchargeAmount stays
         * 0.0.
         */
        fun setFromLegacyTicketLineTax(legacyTicketLine : sdTicketLine, legacyTicketLineTax : sdTicketLineTax) : TicketLineTax {
            val newObject = TicketLineTax()

            newObject.taxCode = legacyTicketLineTax.impuesto
            newObject.taxKind = legacyTicketLineTax.tipoImpuesto
            newObject.taxCalculation = legacyTicketLineTax.tipoCalculo
            newObject.taxPercentage = legacyTicketLineTax.porcentajeIVA.toDouble()
            newObject.taxSurchargePercentage = legacyTicketLineTax.porcentajeRECARGO.toDouble()
            newObject.taxFixedAmount = legacyTicketLineTax.impuestoLINEAL
            newObject.taxBase = legacyTicketLine.ImporteTotalBase.toDouble()
            newObject.taxAmount = legacyTicketLine.importeTotal - legacyTicketLine.ImporteTotalBase.toDouble()

            return newObject
        }
    }


    interface IDataChangedCallback {
        fun dataChanged(sender: TicketLineTax)
    }

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    @Transient
    private var locked = false


    @Transient
    var ticketReference : Ticket? = null

    var taxCode : String? = null
        set(value) {
            field = value
            this.dataChanged()
        }
    var taxKind : String? = null
        set(value) {
            field = value
            this.dataChanged()
        }
    var taxCalculation : String? = null
        set(value) {
            field = value
            this.dataChanged()
        }
    var taxPercentage : Double = 0.0
        set(value) {
            field = value
            this.dataChanged()
        }
    var taxSurchargePercentage : Double = 0.0
        set(value) {
            field = value
            this.dataChanged()
        }
    var taxFixedAmount : Double? = 0.0
        set(value) {
            field = value
            this.dataChanged()
        }
    var taxBase : Double = 0.0
        set(value) {
            field = value
            this.dataChanged()
        }
    var taxAmount : Double = 0.0
        set(value) {
            field = value
            this.dataChanged()
        }
    var taxSurchargeAmount : Double = 0.0
        set(value) {
            field = value
            this.dataChanged()
        }

    private fun dataChanged() {
        if (!this.locked) this.fireDataChangedEvent()
    }

    fun beginTransaction() {
        this.locked = true
    }

    /**
     * Unlocking alone fires nothing, so edits made while locked are reported only when fireIt is
     * true, and then as a single call.
     */
    fun endTransaction(fireIt: Boolean = false) {
        this.locked = false
        if (fireIt) this.dataChanged()
    }

    private fun fireDataChangedEvent() {
        if (this.dataChangedCallback != null) this.dataChangedCallback!!.dataChanged(this)
    }

    override fun compareTo(other: TicketLineTax): Int {
        return 0
    }

    /**
     * Writes the codes, kinds, percentages and fixed amount into the entry returned by
     * AddImpuestoLinea; the base and the computed amounts are not copied.
     */
    fun getLegacyTicketLineTax(ticketLine : sdTicketLine) : sdTicketLineTax {
        val addedLineTax = ticketLine.AddImpuestoLinea()

        addedLineTax.impuesto = this.taxCode
        addedLineTax.tipoImpuesto = this.taxKind
        addedLineTax.tipoCalculo = this.taxCalculation
        addedLineTax.porcentajeIVA = this.taxPercentage
        addedLineTax.porcentajeRECARGO = this.taxSurchargePercentage
        addedLineTax.impuestoLINEAL = this.taxFixedAmount

        return addedLineTax
    }

    /**
     * Only one listener is held, so a new call replaces the old one, and passing null stops
     * notifications.
     */
    fun setDataChangedListener(callbackFunction: IDataChangedCallback?) {
        dataChangedCallback = callbackFunction
    }
}
