/*
 * Holds one discount line of an order and converts it to and from the legacy ticket line type.
 * Each setter notifies an optional listener unless a transaction lock is held, so calling
 * beginTransaction, setting several fields, then endTransaction(true) turns many field edits into
 * one event. Instances sort by their line number.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketDto

class OrderDiscount: Comparable<OrderDiscount>
{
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

    var discountPercent: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var discountAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var kind: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    @Transient
    private var locked: Boolean = false

    private fun dataChanged() {
        if (!locked)
            fireDataChangedEvent()
    }

    /**
     * Always clears the lock; with endComplete true it reports one change that covers everything
     * set while locked.
     */
    fun endTransaction(endComplete: Boolean = false) {
        this.locked = false
        if (endComplete) {
            dataChanged()
        }
    }

    private fun fireDataChangedEvent() {
        if (this.dataChangedCallback != null) {
            this.dataChangedCallback?.dataChanged(this)
        }
    }

    fun beginTransaction() {
        this.locked = true
    }

    /**
     * Gets a line object from the ticket's AddLineaDto, copies all six fields of this discount
     * into it and returns that same object.
     */
    fun getLegacyTicketDiscount(ticket: sdTicket): sdTicketDto {
        val item: sdTicketDto = ticket.AddLineaDto()
        item.setLinea(this.line)
        item.setDescuento(this.discountCode)
        item.setDescuento_Nombre(this.discountName)
        item.setDescuento_Importe(this.discountAmount)
        item.setDescuento_Percent(this.discountPercent)
        item.setTipo(this.kind)
        return item
    }

    override fun compareTo(other: OrderDiscount): Int {
        return line - other.line
    }

    fun setDataChangedListener(callback: IDataChangedCallback?) {
        this.dataChangedCallback = callback
    }

    companion object {
        /**
         * The item is newly created, so it has no listener and the setter calls below raise no
         * events; a listener attached afterwards only sees later changes.
         */
        fun setFromLegacyTicketDiscount(legacyTicketDiscount: sdTicketDto): OrderDiscount {
            val item = OrderDiscount()
            item.line = legacyTicketDiscount.getLinea().toInt()
            item.discountCode = legacyTicketDiscount.getDescuento()
            item.discountName = legacyTicketDiscount.getDescuento_Nombre()
            item.discountAmount = legacyTicketDiscount.getDescuento_Importe().toDouble()
            item.discountPercent = legacyTicketDiscount.getDescuento_Percent().toDouble()
            item.kind = legacyTicketDiscount.getTipo()
            return item
        }
    }

    interface IDataChangedCallback {
        fun dataChanged(discount: OrderDiscount)
    }
}
