/*
 * Holds one tax line of an order and converts it to and from the legacy ticket tax row. Every
 * persisted property setter stores its value and then reports the change to at most one registered
 * listener. Events are suppressed while beginTransaction has set the lock. endTransaction lifts
 * the lock and can fire a single catch-up event. Instances sort by their line number.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketTax

class OrderTax : Comparable<OrderTax> {
    /**
     * Only one listener is kept; setDataChangedListener replaces any earlier one.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    var line = 0
        set(value) {
            field = value
            dataChanged()
        }

    /**
     * While true, setters still store their values but raise no event, so a batch of edits can be
     * reported once.
     */
    @Transient
    private var locked = false

    @Transient
    var orderReference: Order? = null

    var taxAmount = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var taxBase = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var taxBaseDiscount = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var taxCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var taxFixedAmount = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var taxKind: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var taxPercentage = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var taxSurchargeAmount = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var taxSurchargePercentage = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var totalDiscount = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    private fun dataChanged() {
        if (!locked) {
            fireDataChangedEvent()
        }
    }

    /**
     * With forceChange false, edits made while locked are never reported; with true, the listener
     * is notified once, not once per edit.
     */
    fun endTransaction(forceChange: Boolean = false) {
        locked = false
        if (forceChange) dataChanged()
    }

    private fun fireDataChangedEvent() {
        // With no listener registered, changes are silent.
        if (dataChangedCallback != null)
            dataChangedCallback!!.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun getLegacyTicketTax(ticket: sdTicket): sdTicketTax {
        // Copies the line, code, kind, rates, amounts and discounts onto the row obtained from the
        // ticket; orderReference, the listener and the lock state are not carried over.
        val legacyTicketTax = ticket.AddLineaImpuesto()
        legacyTicketTax.setLinea(line)
        legacyTicketTax.setCodigo_Impuesto(taxCode)
        legacyTicketTax.setTipo(taxKind)
        legacyTicketTax.setPorcentaje(taxPercentage)
        legacyTicketTax.setPorcentajeRECARGO(taxSurchargePercentage)
        legacyTicketTax.setImpuestoLineal(taxFixedAmount)
        legacyTicketTax.setBase_Imponible(taxBase)
        legacyTicketTax.setCuota(taxAmount)
        legacyTicketTax.setRecargo(taxSurchargeAmount)
        legacyTicketTax.setDescuentoBase(taxBaseDiscount)
        legacyTicketTax.setDescuentoTotal(totalDiscount)
        return legacyTicketTax
    }

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    override fun compareTo(other: OrderTax): Int {
        return line - other.line
    }

    companion object {
        fun setFromLegacyTicketTax(legacyTicketTax: sdTicketTax): OrderTax {
            // The new tax has no listener yet, so the setter events raised while copying reach
            // nobody.
            val tax = OrderTax()
            tax.line = legacyTicketTax.getLinea().toInt()
            tax.taxCode = legacyTicketTax.getCodigo_Impuesto()
            tax.taxKind = legacyTicketTax.getTipo()
            tax.taxPercentage = legacyTicketTax.getPorcentaje().toDouble()
            tax.taxSurchargePercentage = legacyTicketTax.getPorcentajeRECARGO().toDouble()
            tax.taxFixedAmount = legacyTicketTax.getImpuestoLineal().toDouble()
            tax.taxBase = legacyTicketTax.getBase_Imponible().toDouble()
            tax.taxAmount = legacyTicketTax.getCuota().toDouble()
            tax.taxSurchargeAmount = legacyTicketTax.getRecargo().toDouble()
            tax.taxBaseDiscount = legacyTicketTax.getDescuentoBase()
            tax.totalDiscount = legacyTicketTax.getDescuentoTotal()
            return tax
        }
    }

    /**
     * The listener receives the tax itself, not which property changed.
     */
    interface IDataChangedCallback {
        fun dataChanged(tax: OrderTax)
    }
}
