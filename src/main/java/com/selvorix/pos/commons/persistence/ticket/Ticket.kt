/*
 * Holds a point-of-sale ticket as a header plus lists of lines, discounts, payments, taxes, extra
 * info and actions, and converts it to and from the legacy sdTicket form. Change notices flow
 * upward: the header and each added line call private listener objects held here, and these
 * forward to the one IDataChangedCallback set with setDataChangedListener. Between
 * beginTransaction and endTransaction the ticket-wide dataChanged event is held back, but header
 * and line specific events still fire. After the header object is replaced, relink must be called
 * so its changes reach this ticket again.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.pos.commons.persistence.sdTicket

class Ticket {
    /**
     * Receives the ticket's notices: dataChanged for the ticket as a whole, plus events naming the
     * header or line that changed or the line that was added.
     */
    interface IDataChangedCallback {
        fun dataChanged(self: Ticket)
        fun dataHeaderChanged(self: TicketHeader)
        fun dataLineAdded(self: TicketLine)
        fun dataLineChanged(self: TicketLine)
    }

    var id: String? = null

    var version: String? = null

    var applicationCode: String? = "selvorix"

    /**
     * Has no initializer here; init assigns it from the current application flavour.
     */
    var flavourCode: String?

    var amendedReceiptId: String? = null

    var preSignedXml: TicketSignedXml? = null

    var status: String? = null

    var ownerId: String? = null

    var companyId: String? = null

    var storeId: String? = null

    /**
     * The header and lists set here are created again in init, and only the header built there is
     * wired to headerListener.
     */
    var header: TicketHeader? = TicketHeader()

    var lines: ArrayList<TicketLine>? = ArrayList()

    var discounts: ArrayList<TicketDiscount>? = ArrayList()

    var payments: ArrayList<TicketPayment>? = ArrayList()

    var taxes: ArrayList<TicketTax>? = ArrayList()

    var infoExtra: ArrayList<TicketInfoExtra>? = ArrayList()

    var actions: ArrayList<TicketAction>? = ArrayList()

    var fiscalInformation: TicketFiscalInformation? = TicketFiscalInformation()

    /**
     * Sends the ticket-wide event unless a transaction is open; while locked the change is
     * dropped, not queued, so endTransaction(true) is the only way to report it afterwards.
     */
    private fun dataChanged() {
        if (!this.locked) {
            this@Ticket.fireDataChangedEvent()
        }
    }

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    @Transient
    private var locked = false

    /**
     * Declared above init, so it is already set when init hands it to the new header; a header
     * edit raises the ticket-wide event (subject to the lock) and then always the header event.
     */
    @Transient
    private var headerListener: TicketHeader.IDataChangedCallback = object : TicketHeader.IDataChangedCallback {
        override fun dataChanged(self: TicketHeader) {
            this@Ticket.dataChanged()
            this@Ticket.fireHeaderChangedEvent(self)
        }
    }

    /**
     * One shared object serves every line attached through addLine, passing each line's change on
     * with that line as the source.
     */
    @Transient
    private var lineListener: TicketLine.IDataChangedCallback = object : TicketLine.IDataChangedCallback {
            override fun dataChanged(self: TicketLine) {
                this@Ticket.dataChanged()
                this@Ticket.fireLineChangedEvent(self)
            }
        }

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    /**
     * Orders lines by TicketLine's own compareTo.
     */
    private fun sortLines() {
        this.lines?.sort()
    }

    private fun fireDataChangedEvent() {
        this.dataChangedCallback?.dataChanged(this)
    }

    private fun fireHeaderChangedEvent(source: TicketHeader) {
        this.dataChangedCallback?.dataHeaderChanged(source)
    }

    private fun fireLineAddedEvent(line: TicketLine) {
        this.dataChangedCallback?.dataLineAdded(line)
    }

    private fun fireLineChangedEvent(line: TicketLine) {
        this.dataChangedCallback?.dataLineChanged(line)
    }

    init {
        this.applicationCode = psCommon.currentPragma.appTicketCode
        this.flavourCode = psCommon.CURRENT_APPLICATION_FLAVOUR
        this.header = TicketHeader()
        this.header!!.setDataChangedListener(this.headerListener)
        this.lines = ArrayList()
        this.discounts = ArrayList()
        this.payments = ArrayList()
        this.taxes = ArrayList()
        this.infoExtra = ArrayList()
        this.actions = ArrayList()
        this.fiscalInformation = TicketFiscalInformation()
    }

    /**
     * Builds a fresh sdTicket on each read; header, lines with their elements, discounts,
     * payments, taxes and extra info are each converted against the legacy ticket being built,
     * while actions, status, id and fiscalInformation are not copied.
     */
    val legacyTicket: sdTicket
        get() {
            val legacyticket = sdTicket()
            legacyticket.idStore = this.storeId
            legacyticket.applicationId = this.applicationCode
            legacyticket.amendedReceiptId = this.amendedReceiptId

            legacyticket.SetCabecera(this.header?.legacyTicketHeader)
            for (ticketline in this.lines ?: listOf()) {
                val legacyticketline = ticketline.getLegacyTicketLine(legacyticket)

                for (ticketlineelement in ticketline.elements ?: listOf()) {
                    // Each element is given the legacy line number of the line just converted so
                    // it can be tied to that line.
                    ticketlineelement.getLegacyTicketLineElement(legacyticket, legacyticketline.linea)
                }
            }
            for (ticketDiscount in this.discounts ?: listOf()) {
                ticketDiscount.getLegacyTicketDiscount(legacyticket)
            }
            for (ticketpayment in this.payments ?: listOf()) {
                ticketpayment.getLegacyTicketPayment(legacyticket)
            }
            for (tickettax in this.taxes ?: listOf()) {
                tickettax.getLegacyTicketTax(legacyticket)
            }

            for (tickettax in this.infoExtra ?: listOf()) {
                tickettax.getLegacyTicketInfoExtra(legacyticket)
            }

            return legacyticket
        }

    fun beginTransaction() {
        this.locked = true
    }

    /**
     * Clears the lock; only when forced is a single dataChanged sent, covering whatever changed
     * during the transaction.
     */
    fun endTransaction(forced: Boolean = false) {
        this.locked = false
        if (forced)
            this.dataChanged()
    }

    /**
     * Creates an empty line, wires it to lineListener, appends it and then fires the added event;
     * lines is recreated if it had been set to null.
     */
    fun addLine(): TicketLine {
        val ticketLine = TicketLine()
        ticketLine.setDataChangedListener(this.lineListener)
        if (this.lines == null)
            this.lines = ArrayList()
        this.lines?.add(ticketLine)
        this.fireLineAddedEvent(ticketLine)
        return ticketLine
    }

    fun addLine(ticketLine: TicketLine): TicketLine {
        ticketLine.setDataChangedListener(this.lineListener)
        if (this.lines == null)
            this.lines = ArrayList()
        // Here the added event fires before the line is appended, so a callback that reads lines
        // will not yet find it there.
        this.fireLineAddedEvent(ticketLine)
        this.lines?.add(ticketLine)
        return ticketLine
    }

    /**
     * Returns the first line whose line field equals the number, or null when none match or lines
     * is null.
     */
    fun getLineByLineNumber(lineNumber: Int): TicketLine? {
        for (ticketLine in this.lines ?: listOf()) {
            if (ticketLine.line == lineNumber) {
                return ticketLine
            }
        }
        return null
    }

    fun getLineByProductCode(productCode: String) : TicketLine? {
        for (ticketLine in this.lines ?: listOf()) {
            if (ticketLine.productCode == productCode) return ticketLine
        }
        return null
    }

    /**
     * Needed after the header is replaced, since a new header has no link back to this ticket;
     * lines are not relinked here.
     */
    fun relink() {
        this.header?.setDataChangedListener(this.headerListener)
    }

    companion object {
        /**
         * Builds a ticket from an sdTicket; the result starts from the constructor defaults, then
         * store, application, company, version and flavour are overwritten.
         */
        fun setFromLegacyTicket(legacyTicket: sdTicket): Ticket {
            val result = Ticket()

            result.storeId = legacyTicket.idStore
            result.applicationCode = legacyTicket.applicationId
            result.amendedReceiptId = legacyTicket.amendedReceiptId
            result.companyId = cCloudCommon.getSelectedCompany()
            result.version = "2.0"
            result.flavourCode = psCommon.CURRENT_APPLICATION_FLAVOUR

            result.header = TicketHeader.setFromLegacyTicketHeader(legacyTicket.GetCabecera())
            // The header was just replaced, so relinking restores its listener.
            result.relink()
            for (ticketLine in legacyTicket.GetLineasTicket() ?: listOf()) {
                // Legacy lines of tipo "3" are elements, not lines: for each other line the whole
                // list is scanned again and every tipo "3" entry whose perteneceA equals this
                // line's linea is attached, e.g. an entry with perteneceA 2 goes under the line
                // with linea 2.
                if (ticketLine.tipo != "3") {
                    val line = TicketLine.setFromLegacyTicketLine(ticketLine)
                    for (ticketLineElementLine in legacyTicket.GetLineasTicket() ?: listOf()) {
                        if (ticketLineElementLine.tipo == "3" && ticketLineElementLine.perteneceA == ticketLine.linea) {
                            line.addElement(TicketLineElement.setFromLegacyTicketLineElement(ticketLineElementLine))
                        }
                    }
                    // Added straight to the list rather than through addLine, so these lines get
                    // no lineListener and no added event fires.
                    result.lines?.add(line)
                }
            }
            for (discount in legacyTicket.GetDtosTicket() ?: listOf()) {
                result.discounts?.add(TicketDiscount.setFromLegacyTicketDiscount(discount))
            }
            for (payment in legacyTicket.GetPagosTicket() ?: listOf()) {
                result.payments?.add(TicketPayment.setFromLegacyTicketPayment(payment))
            }
            for (tax in legacyTicket.GetImpuestosTicket() ?: listOf()) {
                result.taxes?.add(TicketTax.setFromLegacyTicketTax(tax))
            }

            for (infoxtra in legacyTicket.GetInfoExtraTicket() ?: listOf()) {
                result.infoExtra?.add(TicketInfoExtra.setFromLegacyTicketInfoExtra(infoxtra))
            }

            // Replaces the default fiscal information created in init with one converted from the
            // legacy ticket.
            result.fiscalInformation = TicketFiscalInformation.setFromLegacyTicketFiscalInformation(legacyTicket.ticketFiscalInformation)
            return result
        }
    }
}
