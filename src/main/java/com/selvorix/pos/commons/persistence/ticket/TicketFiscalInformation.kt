/*
 * Holds a ticket's fiscal flags and builds them from the legacy sdTicket.TicketFiscalInformation.
 * Only isFiscal reports changes through IDataChangedCallback. Writes to status, isXmlSigned and
 * kind notify nobody.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.pos.commons.persistence.sdTicket

class TicketFiscalInformation {
    var status: String? = null
    var isFiscal: Boolean? = null
        get() = field
        set(value) {
            field = value
            dataChanged()
        }
    var isXmlSigned:Boolean = false
    var kind: String? = null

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

    /**
     * With true, one notification goes out after the lock is cleared, even if isFiscal never
     * changed.
     */
    fun endTransaction(fireChangedEvent: Boolean = false) {
        locked = false
        if (fireChangedEvent) dataChanged()
    }

    @Transient
    private var dataChangedCallback: TicketFiscalInformation.IDataChangedCallback? = null

    fun setDataChangedListener(onDataChangedCallback: TicketFiscalInformation.IDataChangedCallback?) {
        dataChangedCallback = onDataChangedCallback
    }

    interface IDataChangedCallback {
        fun dataChanged(ticketFiscalInformation: TicketFiscalInformation)
    }

    companion object {
        /**
         * Copies only isFiscal, so status, kind and isXmlSigned keep their defaults of null, null
         * and false.
         */
        fun setFromLegacyTicketFiscalInformation(legacyTicketFiscalInformation: sdTicket.TicketFiscalInformation): TicketFiscalInformation {
            val ticketFiscalInformation = TicketFiscalInformation()
            ticketFiscalInformation.isFiscal = legacyTicketFiscalInformation.isFiscal
            return ticketFiscalInformation
        }
    }
}
