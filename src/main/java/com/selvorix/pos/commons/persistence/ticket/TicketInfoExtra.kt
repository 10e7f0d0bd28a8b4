/*
 * Holds one class/value pair of extra ticket information and converts it to and from
 * sdTicketInfoExtra. Both setters go through dataChanged, so a registered IDataChangedCallback
 * hears of each write unless beginTransaction has locked the object. endTransaction(true) then
 * sends one notification for the whole batch.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra

class TicketInfoExtra : Comparable<TicketInfoExtra> {
    var infoExtraClass: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var infoExtraValue: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    @Transient
    var ticketReference: Ticket? = null

    @Transient
    private var locked: Boolean = false


    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    private fun fireDataChangedEvent() {
        if (dataChangedCallback != null) dataChangedCallback!!.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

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
        fun dataChanged(ticketInfoExtra: TicketInfoExtra)
    }

    /**
     * Fills the object returned by ticket.AddLineaInfoExtra() with clase and valor and returns
     * that object.
     */
    fun getLegacyTicketInfoExtra(ticket: sdTicket): sdTicketInfoExtra {
        val legacyTicketInfoExtra: sdTicketInfoExtra = ticket.AddLineaInfoExtra()

        legacyTicketInfoExtra.clase = infoExtraClass
        legacyTicketInfoExtra.valor = infoExtraValue

        return legacyTicketInfoExtra
    }

    companion object {

        /**
         * No listener is attached while the object is built, so these two assignments fire
         * nothing.
         */
        fun setFromLegacyTicketInfoExtra(legacyTicketInfoExtra: sdTicketInfoExtra): TicketInfoExtra {
            val ticketInfoExtra = TicketInfoExtra()

            ticketInfoExtra.infoExtraClass = legacyTicketInfoExtra.clase
            ticketInfoExtra.infoExtraValue = legacyTicketInfoExtra.valor

            return ticketInfoExtra
        }
    }

    /**
     * Every pair compares equal, so a stable sort leaves entries in their existing order.
     */
    override fun compareTo(other: TicketInfoExtra): Int {
        return 0
    }
}
