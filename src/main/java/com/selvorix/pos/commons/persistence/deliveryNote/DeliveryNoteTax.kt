/*
 * Holds one tax row of a delivery note, identified by a line number, and converts it to and from
 * the legacy ticket tax type. As in the line tax entity, every setter except the note reference
 * stores its value and notifies the listener unless beginTransaction has locked it. endTransaction
 * unlocks and can optionally send a single notification. getLegacyTicketTax writes all amounts,
 * percentages and discounts into a tax added to a legacy ticket, and the companion factory reads
 * them back. compareTo orders rows by line number.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketTax

class DeliveryNoteTax:  Comparable<DeliveryNoteTax> {
    // While set, property changes do not notify the listener
    @Transient
    private var locked:Boolean = false
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    /**
     * Back-reference to the owning note; it is not serialized and changing it sends no
     * notification.
     */
    @Transient
    var deliveryNoteReference: DeliveryNote? = null
    /**
     * Line number that sets the sort order used by compareTo. The factory stores 0 here when the
     * legacy value is null.
     */
    var line: Int = 0
        set(value) {
            field = value
            dataChanged()
        }
    var taxCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var taxKind: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var taxPercentage: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxSurchargePercentage: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxBase: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxSurchargeAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxFixedAmount: Double? = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxBaseDiscount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var totalDiscount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    /**
     * Unlike the line-level conversion, this also passes base, amount, surcharge and both
     * discounts. Every stored value except the note reference reaches the legacy tax added to the
     * given ticket.
     */
    fun getLegacyTicketTax(ticket: sdTicket): sdTicketTax {
        val ticketTax = ticket.AddLineaImpuesto()
        ticketTax.setLinea(line)
        ticketTax.setCodigo_Impuesto(taxCode)
        ticketTax.setTipo(taxKind)
        ticketTax.setPorcentaje(taxPercentage)
        ticketTax.setPorcentajeRECARGO(taxSurchargePercentage)
        ticketTax.setImpuestoLineal(taxFixedAmount)
        ticketTax.setBase_Imponible(taxBase)
        ticketTax.setCuota(taxAmount)
        ticketTax.setRecargo(taxSurchargeAmount)
        ticketTax.setDescuentoBase(taxBaseDiscount)
        ticketTax.setDescuentoTotal(totalDiscount)
        return ticketTax
    }
    private fun dataChanged() {
        if (!locked) {
            this.fireDataChangedEvent()
        }
    }
    /**
     * Clears the lock before optionally calling dataChanged, so the lock being ended does not
     * suppress the catch-up event.
     */
    fun endTransaction(fireDataChanged: Boolean = false) {
        locked = false
        if (fireDataChanged)
            this.dataChanged()
    }
    fun beginTransaction() {
        locked = true
    }

    /**
     * Unlike the line tax callback this is not a fun interface, so Kotlin callers pass an object
     * expression rather than a lambda.
     */
    interface IDataChangedCallback {
        fun dataChanged(taxLine: DeliveryNoteTax)
    }

    fun setDataChangedListener(listener: IDataChangedCallback?) {
        dataChangedCallback = listener
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }

    companion object {
        fun setFromLegacyTicketTax(legacyTicketTax: sdTicketTax): DeliveryNoteTax {
            val entity = DeliveryNoteTax()
            // getLinea can return null, so it is checked before toInt. A missing line becomes 0
            // and sorts before any positive line.
            if (legacyTicketTax.getLinea() != null)
                entity.line = legacyTicketTax.getLinea().toInt()
            else
                entity.line = 0;
            entity.taxCode = legacyTicketTax.getCodigo_Impuesto()
            entity.taxKind = legacyTicketTax.getTipo()
            entity.taxPercentage = legacyTicketTax.getPorcentaje().toDouble()
            entity.taxSurchargePercentage = legacyTicketTax.getPorcentajeRECARGO().toDouble()
            entity.taxFixedAmount = legacyTicketTax.getImpuestoLineal()
            entity.taxBase = legacyTicketTax.getBase_Imponible().toDouble()
            entity.taxAmount = legacyTicketTax.getCuota().toDouble()
            entity.taxSurchargeAmount = legacyTicketTax.getRecargo().toDouble()
            entity.taxBaseDiscount = legacyTicketTax.getDescuentoBase()
            entity.totalDiscount = legacyTicketTax.getDescuentoTotal()
            return entity
        }
    }

    override fun compareTo(other: DeliveryNoteTax): Int {
        return line - other.line
    }
}
