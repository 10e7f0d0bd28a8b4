/*
 * Holds one class and value pair attached to an order and notifies at most one listener when
 * either property changes. It uses the same lock as OrderHeader, so beginTransaction and
 * endTransaction can batch changes. getLegacyTicketInfoExtra and setFromLegacyTicketInfoExtra
 * convert to and from sdTicketInfoExtra.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra

class OrderInfoExtra : Comparable<OrderInfoExtra> {
    @Transient
    var orderReference: com.selvorix.pos.commons.persistence.order.Order? = null

    @Transient
    private var locked = false

    /**
     * One listener only; setDataChangedListener replaces it, and like the other transient fields
     * it is left out of Gson output.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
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

    override operator fun compareTo(other: OrderInfoExtra): Int {
        return 0
    }

    //region Interface
    interface IDataChangedCallback {
        fun dataChanged(orderInfoExtra: OrderInfoExtra)
    }

    //endregion
    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    //region Events
    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    private fun fireDataChangedEvent() {
        // With no listener registered, the event is dropped, not kept for later.
        if (dataChangedCallback == null) return
        (dataChangedCallback as IDataChangedCallback).dataChanged(this)
    }

    //endregion
    //region Transaction handling methods
    fun beginTransaction() {
        locked = true
    }

    /**
     * As in OrderHeader, locked is a flag, not a counter, and endTransaction() without true sends
     * no event for the batched changes.
     */
    fun endTransaction(fireUpdate: Boolean = false) {
        locked = false
        if (fireUpdate) dataChanged()
    }

    //endregion
    fun getLegacyTicketInfoExtra(ticket: sdTicket): sdTicketInfoExtra {
        // The returned object comes from the ticket's AddLineaInfoExtra and then gets this pair's
        // class and value.
        val ticketInfoExtra: sdTicketInfoExtra = ticket.AddLineaInfoExtra()
        ticketInfoExtra.setClase(infoExtraClass)
        ticketInfoExtra.setValor(infoExtraValue)
        return ticketInfoExtra
    }

    companion object {
        /**
         * The new instance has no listener yet, so the two setter calls fire nothing.
         */
        fun setFromLegacyTicketInfoExtra(legacyTicketInfoExtra: sdTicketInfoExtra): OrderInfoExtra {
            val orderInfoExtra = OrderInfoExtra()
            orderInfoExtra.infoExtraClass = legacyTicketInfoExtra.getClase()
            orderInfoExtra.infoExtraValue = legacyTicketInfoExtra.getValor()
            return orderInfoExtra
        }
    }
}
