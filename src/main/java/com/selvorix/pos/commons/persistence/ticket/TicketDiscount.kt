/*
 * Holds one discount on a ticket and converts it to and from the legacy sdTicketDto. Each setter
 * calls dataChanged, which passes the instance to the registered IDataChangedCallback unless
 * beginTransaction has set the lock. endTransaction(true) then sends a single notification for a
 * batch of edits. Instances sort by line number.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketDto

class TicketDiscount : Comparable<TicketDiscount> {

    /**
     * While true, setters still store their values but report nothing; it is transient, so it is
     * not serialized with the discount data.
     */
    @Transient
    private var locked: Boolean = false

    var discountCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var discountName: String? = null
        set(value) {field = value
            dataChanged()
        }
    var discountAmount: Double = 0.0
        set(value) {field = value
            dataChanged()
        }
    var discountPercent: Double = 0.0
        set(value) {field = value
            dataChanged()
        }
    var kind: String? = null
        set(value) {field = value
            dataChanged()
        }
    var line: Int = 0
        set(value) {field = value
            dataChanged()
        }

    /**
     * Back-reference to the owning ticket, kept transient so it is left out when a discount is
     * serialized.
     */
    @Transient
    var ticketReference: Ticket? = null

    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    private fun fireDataChangedEvent() {
        if (dataChangedCallback != null) dataChangedCallback!!.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    /**
     * Clears the lock before notifying, so the call is delivered. With false, edits made during
     * the transaction go unreported. The lock is a plain boolean, so one call unlocks after any
     * number of beginTransaction calls.
     */
    fun endTransaction(fireChangedEvent: Boolean = false) {
        locked = false
        if (fireChangedEvent) dataChanged()
    }


    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    fun setDataChangedListener(onDataChangedCallback: IDataChangedCallback?) {
        dataChangedCallback = onDataChangedCallback
    }

    interface IDataChangedCallback {
        fun dataChanged(ticketDiscount: TicketDiscount)
    }

    /**
     * Copies every field onto the object that ticket.AddLineaDto() returns and hands back that
     * same object.
     */
    fun getLegacyTicketDiscount(ticket: sdTicket): sdTicketDto {
        val legacyTicketDiscount: sdTicketDto = ticket.AddLineaDto()

        legacyTicketDiscount.linea = line
        legacyTicketDiscount.descuento = discountCode
        legacyTicketDiscount.descuento_Nombre = discountName
        legacyTicketDiscount.descuento_Importe = discountAmount
        legacyTicketDiscount.descuento_Percent = discountPercent
        legacyTicketDiscount.tipo = kind

        return legacyTicketDiscount
    }

    companion object {

        fun setFromLegacyTicketDiscount(legacyTicketDiscount: sdTicketDto): TicketDiscount {
            val ticketDiscount = TicketDiscount()

            ticketDiscount.line = legacyTicketDiscount.linea?.toInt() ?: 0
            ticketDiscount.discountCode = legacyTicketDiscount.descuento
            ticketDiscount.discountName = legacyTicketDiscount.descuento_Nombre
            ticketDiscount.discountAmount = legacyTicketDiscount.descuento_Importe
            ticketDiscount.discountPercent = legacyTicketDiscount.descuento_Percent
            ticketDiscount.kind = legacyTicketDiscount.tipo

            return ticketDiscount
        }
    }

    override fun compareTo(other: TicketDiscount): Int {
        return line - other.line
    }
}
