/*
 * Holds one discount line of a delivery note and copies it to and from the legacy ticket line DTO.
 * Each property setter reports the change to the registered callback unless beginTransaction has
 * locked notifications. endTransaction unlocks and can send a single notification for the whole
 * batch. Instances sort by line number.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketDto

class DeliveryNoteDiscount : Comparable<DeliveryNoteDiscount> {

    /**
     * While true, setters change values without notifying the callback.
     */
    @Transient
    private var locked: Boolean = false

    @Transient
    var deliveryNoteReference: DeliveryNote? = null

    var line: Int = 0
        set(value) {
            field = value
            dataChanged()
        }

    var discountCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var discountName: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var discountAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var discountPercent: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var kind: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    private fun dataChanged() {
        if (!locked)
            fireDataChangedEvent()
    }

    private fun fireDataChangedEvent()
    {
        dataChangedCallback?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    /**
     * With update true, one notification follows the batched changes; with the default false, none
     * is sent.
     */
    fun endTransaction(update: Boolean = false) {
        locked = false
        if (update)
            dataChanged()
    }

    /**
     * Adds a new line to the given ticket through AddLineaDto and fills it from this discount, so
     * the ticket itself gains the line that is returned.
     */
    fun getLegacyTicketDiscount(ticket: sdTicket): sdTicketDto {
        return ticket.AddLineaDto().let { lineaticket ->
            lineaticket.setLinea(line)
            lineaticket.setDescuento(discountCode)
            lineaticket.setDescuento_Nombre(discountName)
            lineaticket.setDescuento_Importe(discountAmount)
            lineaticket.setDescuento_Percent(discountPercent)
            lineaticket.setTipo(kind)
            lineaticket
        }
    }

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    fun setDataChangedListener(value: IDataChangedCallback?)
    {
        dataChangedCallback = value
    }

    interface IDataChangedCallback
    {
        fun dataChanged(notelineaticket: DeliveryNoteDiscount)
    }

    override fun compareTo(other: DeliveryNoteDiscount): Int {
        return this.line - other.line
    }

    companion object {
        /**
         * The new instance has no callback yet, so these setter calls notify no one;
         * deliveryNoteReference stays null.
         */
        fun setFromLegacyTicketDiscount(legacyTicketDiscount: sdTicketDto): DeliveryNoteDiscount {
            val discount = DeliveryNoteDiscount()
            discount.line = legacyTicketDiscount.getLinea().toInt()
            discount.discountCode = legacyTicketDiscount.getDescuento()
            discount.discountName = legacyTicketDiscount.getDescuento_Nombre()
            discount.discountAmount = legacyTicketDiscount.getDescuento_Importe().toDouble()
            discount.discountPercent = legacyTicketDiscount.getDescuento_Percent().toDouble()
            discount.kind = legacyTicketDiscount.getTipo()
            return discount
        }
    }
}
