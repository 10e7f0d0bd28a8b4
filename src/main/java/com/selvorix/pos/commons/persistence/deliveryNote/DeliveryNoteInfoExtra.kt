/*
 * Holds one class/value pair of extra information for a delivery note and reports each change to
 * an optional listener. A write to either property calls the listener at once, unless
 * beginTransaction has locked the object. endTransaction unlocks it and can send one event that
 * covers all the writes made in between. Conversion to and from the legacy ticket info extra
 * copies the same two fields in each direction.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra

class DeliveryNoteInfoExtra : Comparable<DeliveryNoteInfoExtra> {

    interface IDataChangedCallback {
        fun dataChanged(deliveryNoteInfoExtra: DeliveryNoteInfoExtra)
    }

    @Transient
    var deliveryNoteReference: DeliveryNote? = null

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
    private var locked = false

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    private fun dataChanged() {
        if (!locked) {
            fireDataChangedEvent()
        }
    }

    /**
     * Unlocking has to come before the optional notification, because dataChanged stays silent
     * while locked. With the default false, writes made during the transaction produce no event at
     * all.
     */
    fun endTransaction(fireDataChangedEvent: Boolean = false) {
        locked = false
        if (fireDataChangedEvent) dataChanged()
    }

    private fun fireDataChangedEvent() {
        if (dataChangedCallback != null) dataChangedCallback!!.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    // Info extras have no ordering of their own.
    override fun compareTo(other: DeliveryNoteInfoExtra): Int {
        return 0
    }

    fun getLegacyTicketInfoExtra(ticket: sdTicket): sdTicketInfoExtra {
        val legacyTicketInfoExtra = ticket.AddLineaInfoExtra()

        legacyTicketInfoExtra.setClase(infoExtraClass)
        legacyTicketInfoExtra.setValor(infoExtraValue)

        return legacyTicketInfoExtra
    }

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    companion object {
        /**
         * The new object has no listener yet, so the two assignments below raise no events.
         */
        fun setFromLegacyTicketInfoExtra(legacyTicketInfoExtra: sdTicketInfoExtra): DeliveryNoteInfoExtra {
            val deliveryNoteInfoExtra = DeliveryNoteInfoExtra()

            deliveryNoteInfoExtra.infoExtraClass = legacyTicketInfoExtra.getClase()
            deliveryNoteInfoExtra.infoExtraValue = legacyTicketInfoExtra.getValor()

            return deliveryNoteInfoExtra
        }
    }
}
