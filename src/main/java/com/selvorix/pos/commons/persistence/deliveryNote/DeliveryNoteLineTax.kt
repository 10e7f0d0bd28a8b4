/*
 * Holds one tax entry of a delivery note line and converts it to and from the legacy ticket line
 * tax type. Each tax property setter stores its value and then notifies the registered listener,
 * unless a transaction is open. beginTransaction and endTransaction bracket batch updates, so a
 * caller can apply many changes and send at most one notification at the end. The companion
 * factory builds an entity from a legacy ticket line and its tax. getLegacyTicketLineTax goes the
 * other way by adding a tax to a given legacy line.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineTax

class DeliveryNoteLineTax : Comparable<DeliveryNoteLineTax> {
    /**
     * Receives this entity after each unlocked change. It is marked transient, like the lock and
     * the note reference, so Java serialization skips it.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    // While set, property changes do not notify the listener
    @Transient
    private var locked:Boolean = false

    /**
     * Back-reference to the owning note. It has no setter hook, so assigning it never notifies the
     * listener.
     */
    @Transient
    var deliveryNoteReference: DeliveryNote? = null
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
    var taxCalculation: String? = null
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

    /**
     * Obtains a new tax object from AddImpuestoLinea on the given legacy line and fills in this
     * entity's code, kind, calculation type, both percentages and fixed amount. It returns that
     * same object.
     */
    fun getLegacyTicketLineTax(ticketLine: sdTicketLine):sdTicketLineTax {
        val taxLine = ticketLine.AddImpuestoLinea();
        taxLine.setImpuesto(taxCode)
        taxLine.setTipoImpuesto(taxKind)
        taxLine.setTipoCalculo(taxCalculation)
        taxLine.setPorcentajeIVA(taxPercentage)
        taxLine.setPorcentajeRECARGO(taxSurchargePercentage)
        taxLine.setImpuestoLINEAL(taxFixedAmount)
        return taxLine;
    }

    private fun dataChanged() {
        if (!locked) {
            this.fireDataChangedEvent()
        }
    }
    /**
     * Reopens notifications. Passing true sends one catch-up event: for example, setting taxBase
     * and taxAmount inside a transaction and then calling endTransaction(true) produces one
     * callback instead of two.
     */
    fun endTransaction(fireDataChanged: Boolean = false) {
        locked = false
        if (fireDataChanged)
            this.dataChanged()
    }
    fun beginTransaction() {
        locked = true
    }

    fun interface IDataChangedCallback {
        fun dataChanged(taxLine: DeliveryNoteLineTax)
    }

    fun setDataChangedListener(listener: IDataChangedCallback?) {
        dataChangedCallback = listener
    }
    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }
    companion object {
        /**
         * The setters run here too, but the new entity has no listener yet, so no notification
         * goes out.
         */
        fun setFromLegacyTicketLineTax(legacyTicketLine: sdTicketLine, legacyTicketLineTax: sdTicketLineTax): DeliveryNoteLineTax {
            val entity = DeliveryNoteLineTax()
            entity.taxCode = legacyTicketLineTax.getImpuesto()
            entity.taxKind = legacyTicketLineTax.getTipoImpuesto()
            entity.taxCalculation = legacyTicketLineTax.getTipoCalculo()
            entity.taxPercentage = legacyTicketLineTax.getPorcentajeIVA().toDouble()
            entity.taxSurchargePercentage = legacyTicketLineTax.getPorcentajeRECARGO().toDouble()
            entity.taxFixedAmount = legacyTicketLineTax.getImpuestoLINEAL()
            // Base and amount come from the legacy line's own totals, not from its tax object.
            entity.taxBase = legacyTicketLine.ImporteTotalBase.toDouble()
            // The tax amount is the line total minus its base; for example, a total of 12.10 and a
            // base of 10.00 give 2.10.
            entity.taxAmount = legacyTicketLine.getImporteTotal() - legacyTicketLine.ImporteTotalBase.toDouble()
            return entity
        }
    }

    override fun compareTo(other: DeliveryNoteLineTax): Int {
        return 0
    }
}
