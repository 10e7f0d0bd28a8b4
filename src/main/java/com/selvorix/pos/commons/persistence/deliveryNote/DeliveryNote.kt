/*
 * Holds a delivery note (ids, header, lines, discounts, taxes, extra info, actions) and converts
 * it to and from the legacy sdTicket. The note puts its own listener objects on its header and on
 * lines added through addLine, and passes their changes to one outside IDataChangedCallback, both
 * as a general dataChanged and as a header- or line-specific event. beginTransaction and
 * endTransaction mute only the general event, so a batch of edits can end with one notification.
 * setFromLegacyTicket builds a note from a ticket, and legacyTicket maps the other way, building a
 * fresh ticket on each read.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.pos.commons.persistence.sdTicket

@Suppress("unused")
class DeliveryNote {
    @Transient
    private var dataChangedListener: IDataChangedCallback? = null
    @Transient
    private var locked = false

    fun setDataChangedListener(callback: IDataChangedCallback?) {
        dataChangedListener = callback
    }

    interface IDataChangedCallback {
        fun dataChanged(deliveryNote: DeliveryNote)
        fun dataHeaderChanged(header: DeliveryNoteHeader)
        fun dataLineAdded(line: DeliveryNoteLine)
        fun dataLineChanged(line: DeliveryNoteLine)
    }

    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    private fun fireDataChangedEvent() {
        dataChangedListener?.dataChanged(this)
    }

    private fun fireHeaderChangedEvent(header: DeliveryNoteHeader) {
        dataChangedListener?.dataHeaderChanged(header)
    }

    private fun fireLineAddedEvent(line: DeliveryNoteLine) {
        dataChangedListener?.dataLineAdded(line)
    }

    private fun fireLineChangedEvent(line: DeliveryNoteLine) {
        dataChangedListener?.dataLineChanged(line)
    }

    fun beginTransaction() {
        locked = true
    }

    /**
     * Clears the lock even without a matching beginTransaction. Pass true to send the one
     * dataChanged event the locked edits did not send. Example: begin, three header edits that
     * each call back, then endTransaction(true) gives three dataHeaderChanged calls but one
     * dataChanged.
     */
    fun endTransaction(dataChanged: Boolean = false) {
        locked = false
        if (dataChanged) dataChanged()
    }

    // region Properties

    var id: String? = null
    var companyId: String? = null
    var storeId: String? = null
    var applicationCode: String? = "selvorix"
    var flavourCode: String? = null
    var ownerId: String? = null
    var version: String? = null
    var amendedReceiptId: String? = null

    var status: String? = null

    /**
     * Replaced in init by a header that carries headerListener, so this initial header never gets
     * a listener.
     */
    var header: DeliveryNoteHeader? = DeliveryNoteHeader()

    var lines: ArrayList<DeliveryNoteLine>? = arrayListOf()

    var discounts: ArrayList<DeliveryNoteDiscount>? = arrayListOf()

    var taxes: ArrayList<DeliveryNoteTax>? = arrayListOf()

    var infoExtra: ArrayList<DeliveryNoteInfoExtra>? = arrayListOf()

    var actions: ArrayList<DeliveryNoteAction>? = arrayListOf()

    // endregion Properties

    // region Listeners

    @Transient
    private val headerListener = object : DeliveryNoteHeader.IDataChangedCallback {
        // Sends a header edit on twice: first the general event, which the lock can mute, then the
        // header event, which the lock does not affect.
        override fun dataChanged(self: DeliveryNoteHeader) {
            this@DeliveryNote.dataChanged()
            fireHeaderChangedEvent(self)
        }
    }

    @Transient
    private val lineListener = object : DeliveryNoteLine.IDataChangedCallback {
        // Same two-step forwarding for lines that carry this listener.
        override fun dataChanged(self: DeliveryNoteLine) {
            this@DeliveryNote.dataChanged()
            fireLineChangedEvent(self)
        }
    }

    // endregion Listeners

    // Application defaults and a freshly linked header, once the listeners exist
    init {
        applicationCode = psCommon.currentPragma.appTicketCode
        flavourCode = psCommon.CURRENT_APPLICATION_FLAVOUR
        header = DeliveryNoteHeader().also {
            it.setDataChangedListener(headerListener)
        }
        lines = arrayListOf()
        discounts = arrayListOf()
        taxes = arrayListOf()
        infoExtra = arrayListOf()
        actions = arrayListOf()
    }

    // region Public Methods

    fun addLine(): DeliveryNoteLine {
        val line = DeliveryNoteLine()
        line.setDataChangedListener(lineListener)
        // Recreates the list if it was set to null, so the add below always stores the line.
        lines = lines ?: arrayListOf()
        lines?.add(line)
        fireLineAddedEvent(line)
        return line
    }

    /**
     * Replaces any listener the line already had, so its later edits report to this note.
     */
    fun addLine(line: DeliveryNoteLine): DeliveryNoteLine {
        line.setDataChangedListener(lineListener)
        lines = lines ?: arrayListOf()
        fireLineAddedEvent(line)
        lines?.add(line)
        return line
    }

    private fun sortLines() {
        lines?.sort()
    }

    // endregion Public Methods

    fun getLineByProductCode(productCode: String): DeliveryNoteLine? {
        // Returns at the first line whose productCode matches, so with duplicate codes the
        // earliest line wins. Returns null when lines is null or nothing matches.
        lines?.forEach { line ->
            if (line.productCode == productCode)
                return line
        }
        return null
    }

    /**
     * Same first-match scan, keyed on the line number.
     */
    fun getLineByLineNumber(nLine: Int): DeliveryNoteLine? {
        lines?.forEach { line ->
            if (line.line == nLine)
                return line
        }
        return null
    }

    /**
     * Builds a new sdTicket on every read. Only storeId, applicationCode, amendedReceiptId and the
     * header are set directly, and companyId, version, status and actions are not passed to it.
     */
    val legacyTicket: sdTicket
        get() {
            val ticket = sdTicket()

            ticket.idStore = storeId
            ticket.applicationId = applicationCode
            ticket.amendedReceiptId = amendedReceiptId
            ticket.SetCabecera(header?.getLegacyTicketHeader())

            lines?.forEach { line ->
                val legacyTicketLine = line.getLegacyTicketLine(ticket)

                // Each element is converted with the ticket and the line number of its own
                // converted line, which ties it to that parent line.
                line.elements?.forEach { element ->
                    element.getLegacyTicketLineElement(ticket, legacyTicketLine.linea)
                }

            }

            // Discounts, taxes and extra info are converted with the ticket passed in, and the
            // returned values are not used here.
            discounts?.forEach { discount ->
                discount.getLegacyTicketDiscount(ticket)
            }

            taxes?.forEach { tax ->
                tax.getLegacyTicketTax(ticket)
            }

            infoExtra?.forEach { info ->
                info.getLegacyTicketInfoExtra(ticket)
            }

            return ticket
        }

    /**
     * Reattaches only the header listener, so lines keep whatever listener they already have.
     */
    fun relink() {
        header?.setDataChangedListener(headerListener)
    }

    companion object {

        /**
         * companyId comes from the currently selected company rather than from the ticket, and
         * version is fixed.
         */
        fun setFromLegacyTicket(legacyTicket: sdTicket): DeliveryNote {
            val note = DeliveryNote()

            note.storeId = legacyTicket.idStore
            note.applicationCode = legacyTicket.applicationId
            note.amendedReceiptId = legacyTicket.amendedReceiptId
            note.companyId = cCloudCommon.getSelectedCompany()
            note.version = "2.0"
            note.flavourCode = psCommon.CURRENT_APPLICATION_FLAVOUR

            // Replaces the header made in init; relink() gives the new header the note's listener.
            note.header = DeliveryNoteHeader.setFromLegacyTicketHeader(legacyTicket.GetCabecera())
            note.relink()

            legacyTicket.GetLineasTicket()?.forEach { ticketLine ->

                if (ticketLine.getTipo() != "3") {
                    // ignoramos ciertos tipos de línea
                    val line = DeliveryNoteLine.setFromLegacyTicketLine(ticketLine)

                    legacyTicket.GetLineasTicket()?.forEach { ticketLineElement ->
                        if (ticketLineElement.getTipo() == "3" && ticketLineElement.getPerteneceA() == ticketLine.getLinea()) {
                            line.addElement(DeliveryNoteLineElement.setFromLegacyTicketLineElement(ticketLineElement))
                        }
                    }

                    // Added straight to the list instead of through addLine, so these lines carry
                    // no lineListener and no line-added event fires.
                    note.lines?.add(line)
                }
            }

            // Discounts, taxes and extra info are copied one to one, while actions stay empty.
            legacyTicket.GetDtosTicket()?.forEach { ticketDiscount ->
                note.discounts?.add(DeliveryNoteDiscount.setFromLegacyTicketDiscount(ticketDiscount))
            }

            legacyTicket.GetImpuestosTicket()?.forEach { ticketTax ->
                note.taxes?.add(DeliveryNoteTax.setFromLegacyTicketTax(ticketTax))
            }

            legacyTicket.GetInfoExtraTicket()?.forEach { ticketInfoExtra ->
                note.infoExtra?.add(DeliveryNoteInfoExtra.setFromLegacyTicketInfoExtra(ticketInfoExtra))
            }

            return note
        }
    }
}
