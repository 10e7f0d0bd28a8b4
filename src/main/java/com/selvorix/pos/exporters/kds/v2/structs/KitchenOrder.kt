/*
 * Models a kitchen display order built from a legacy sdTicket and able to turn itself back into
 * one. The header and each line get listeners that pass their changes up to this order's single
 * IDataChangedCallback. The callback gets a generic dataChanged event plus a more specific header,
 * line or line-added event. beginTransaction and endTransaction hold back only the generic event,
 * so callers can batch edits. The factory methods fill the order from the ticket and copy one
 * kitchen line per unit. isLineSelectable filters items by kitchen monitor.
 */
package com.selvorix.pos.exporters.kds.v2.structs

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.psCommon
import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine
import java.util.UUID

class KitchenOrder {

    var id : String? = null
    var header: KitchenOrderHeader? = null
    var lines: ArrayList<KitchenOrderLine>? = null
    var reference: String? = null
    var orderIdentifier : String? = null
    var idStore: String? = null
    /**
     * Nullable but starts as false, so readers must treat null and false alike.
     */
    var isTableOrder : Boolean? = false

    var applicationCode : String? = null
    var idOrderService : String? = null
    var idOrder : String? = null
    var idOrderCompany : String? = null
    var created: String? = null
    var updated: String? = null
    var createdBy: String? = null
    var updatedBy: String? = null
    var idCompany: String? = null
    var version: String? = null
    var plannedOrderDateTime : String? = null

    /**
     * Kept out of serialization as transient, so a restored order has no listener until
     * setDataChangedListener is called again.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    /**
     * While true, dataChanged() holds back only the generic event; header, line and line-added
     * events still reach the callback.
     */
    @Transient
    private var locked: Boolean = false

    fun setDataChangedListener(callback: IDataChangedCallback?) {
        this.dataChangedCallback = callback
    }

    private fun dataChanged() {
        if (!locked) this.fireDataChangedEvent()
    }

    /**
     * Starts a batch in which child edits do not raise the generic dataChanged event.
     */
    fun beginTransaction() {
        this.locked = true
    }

    /**
     * Unlocks, then fires one generic event only when originalTicket is true; with the default
     * false, changes made during the batch raise no generic event at all.
     */
    fun endTransaction(originalTicket: Boolean = false) {
        this.locked = false
        if (originalTicket) this.dataChanged()
    }

    private fun fireDataChangedEvent() {
        if (this.dataChangedCallback != null) {
            this.dataChangedCallback!!.dataChanged(this)
        }
    }
    /**
     * None of these helpers checks locked, so they fire even inside a transaction.
     */
    private fun fireHeaderChangedEvent(header: KitchenOrderHeader) {
        if (this.dataChangedCallback != null) {
            this.dataChangedCallback!!.dataHeaderChanged(header)
        }
    }
    private fun fireLineChangedEvent(line: KitchenOrderLine) {
        if (this.dataChangedCallback != null) {
            this.dataChangedCallback!!.dataLineChanged(line)
        }
    }
    private fun fireLineAddedEvent(line: KitchenOrderLine) {
        if (this.dataChangedCallback != null) {
            this.dataChangedCallback!!.dataLineAdded(line)
        }
    }

    /**
     * Tells the order that its header changed by firing the generic event (subject to the lock)
     * and then the header-specific event. It only hears a header it has been registered on, which
     * is what relink does.
     */
    @Transient
    private val headerListener: KitchenOrderHeader.IDataChangedCallback = object : KitchenOrderHeader.IDataChangedCallback {
        override fun dataChanged(self: KitchenOrderHeader) {
            dataChanged()
            fireHeaderChangedEvent(self)
        }
    }

    @Transient
    private val lineListener: KitchenOrderLine.IDataChangedCallback = object : KitchenOrderLine.IDataChangedCallback {
        // Same pattern as the header listener: first the gated generic event, then the ungated
        // line event.
        override fun dataChanged(self: KitchenOrderLine) {
            dataChanged()
            fireLineChangedEvent(self)
        }
    }

    init {
        this.applicationCode = psCommon.getCurrentPragma().appTicketCode

        this.header = KitchenOrderHeader()
        this.header!!.setDataChangedListener(this.headerListener)

        this.lines = ArrayList()
    }

    private fun sortLines() {
        if (lines != null) lines!!.sort()
    }

    /**
     * Wires the new line to lineListener before announcing it, so later edits to it reach this
     * order's callback.
     */
    fun addLine(): KitchenOrderLine {
        val newLine = KitchenOrderLine()
        newLine.setDataChangedListener(lineListener)
        if (lines == null) lines = ArrayList()
        lines!!.add(newLine)
        this.fireLineAddedEvent(newLine)
        return newLine
    }

    /**
     * Attaches this order's line listener to a line made elsewhere, replacing any listener the
     * line had.
     */
    fun addLine(line: KitchenOrderLine): KitchenOrderLine {
        line.setDataChangedListener(lineListener)
        if (lines == null) lines = ArrayList()
        this.fireLineAddedEvent(line)
        lines!!.add(line)
        return line
    }

    // Adds one kitchen line per unit, keeping only the elements routed to the given monitors
    fun addLineFromLegacyTicketLine(
        legacyTicket: sdTicket,
        line: sdTicketLine,
        currentFilterMonitors: ArrayList<KitchenOrderLineProductionGroup>?) {

        // This changes the caller's legacy line so that its id stays fixed, and every per-unit
        // identifier below is built from it.
        if (!pBasics.isNotNullAndEmpty(line.lineaId)) line.setLineaId(UUID.randomUUID().toString())
        // Type "2" lines count as one unit whatever their quantity. Otherwise unidades of 3 gives
        // three kitchen lines, and 0 or less gives an empty range and no lines.
        val units = if (line.tipo == "2") 1 else line.unidades.toInt()
        for (i in 1..units) {
            val kitchenLine = KitchenOrderLine.setFromLegacyTicketLine(line)
            // For lineaId "abc" and 2 units, the identifiers are "abc_1" and "abc_2".
            kitchenLine.kdsLineIdentifier = line.lineaId + "_" + i.toString()
            val lineElements = legacyTicket.GetLineasTicket()
            for (templineelement in lineElements ?: emptyList()) {
                // Element rows are type "3" rows whose perteneceA points at this line's number.
                // Deleted ("D") rows count only if they already have a lineaId.
                if ((templineelement.tipo == "3") && (templineelement.perteneceA == line.linea) && (templineelement.estado != "D" || pBasics.isNotNullAndEmpty(templineelement.lineaId))) {
                    // Only elements routed to the given monitor set are copied; a null filter
                    // keeps every element.
                    if (isLineSelectable(templineelement, currentFilterMonitors)) {
                        if (!pBasics.isNotNullAndEmpty(templineelement.lineaId)) templineelement.setLineaId(UUID.randomUUID().toString())
                        val element = KitchenOrderLineElement.setFromLegacyTicketLineElement(templineelement)
                        element.kdsLineIdentifier = templineelement.lineaId + "_" + i.toString()
                        kitchenLine.addElement(element)
                    }
                }
            }
            // The safe call means nothing is stored when lines is null. These lines get no
            // lineListener and raise no line-added event.
            this.lines?.add(kitchenLine)
        }
    }

    /**
     * Returns the first line with that number, or null when none match or lines is null.
     */
    fun getLineByLineNumber(lineNumber: Int): KitchenOrderLine? {
        for (line in this.lines ?: emptyList()) {
            if (line.line == lineNumber) {
                return line
            }
        }
        return null
    }

    /**
     * First match only; when several lines share a product code, the others are never returned.
     */
    fun getLineByProductCode(productCode: String): KitchenOrderLine? {
        for (line in this.lines ?: emptyList()) {
            if (line.productCode == productCode) {
                return line
            }
        }
        return null
    }

    companion object {
        fun setFromLegacyTicketOnlyHeader(legacyTicket: sdTicket): KitchenOrder {
            val order = KitchenOrder()
            // Reference is the till number, a hyphen and then the ticket number as formatted by
            // getDFormat, so till 2 gives "2-" followed by that text.
            order.reference = legacyTicket.GetCabecera().caja.toString() + "-" +  psCommon.getDFormat().format(legacyTicket.GetCabecera().numticket)
            order.idStore = cCloudCommon.getSelectedStore()
            order.applicationCode = legacyTicket.applicationId
            order.idCompany = cCloudCommon.getSelectedCompany()
            order.version = "2.0"

            // Replacing the header here drops the listener set in init; relink restores header
            // change events.
            order.header = KitchenOrderHeader.setFromLegacyTicketHeader(legacyTicket.GetCabecera())
            order.relink()

            return order
        }

        /**
         * Same header setup as setFromLegacyTicketOnlyHeader, plus copying lines and their
         * elements with no monitor filter.
         */
        fun setFromLegacyTicket(legacyTicket: sdTicket): KitchenOrder {
            val order = KitchenOrder()
            order.reference = legacyTicket.GetCabecera().caja.toString() + "-" +  psCommon.getDFormat().format(legacyTicket.GetCabecera().numticket)
            order.idStore = cCloudCommon.getSelectedStore()
            order.applicationCode = legacyTicket.applicationId
            order.idCompany = cCloudCommon.getSelectedCompany()
            order.version = "2.0"

            order.header = KitchenOrderHeader.setFromLegacyTicketHeader(legacyTicket.GetCabecera())
            order.relink()

            val lines = legacyTicket.GetLineasTicket()
            for (templine in lines ?: emptyList()) {
                // Type "3" rows are elements, so they are skipped here and attached under their
                // parent below.
                if ((templine.tipo != "3") && (templine.estado != "D" || pBasics.isNotNullAndEmpty(templine.lineaId))) {
                    if (!pBasics.isNotNullAndEmpty(templine.lineaId)) templine.setLineaId(UUID.randomUUID().toString())
                    val units = if (templine.tipo == "2") 1 else templine.unidades.toInt()
                    for (i in 1..units) {
                        val line = KitchenOrderLine.setFromLegacyTicketLine(templine)
                        line.kdsLineIdentifier = templine.lineaId + "_" + i.toString()
                        // The whole ticket is scanned again for each unit, so each copy gets its
                        // own element objects with the unit suffix.
                        val lineElements = legacyTicket.GetLineasTicket()
                        for (templineelement in lineElements ?: emptyList()) {
                            if ((templineelement.tipo == "3") && (templineelement.perteneceA == templine.linea) && (templineelement.estado != "D" || pBasics.isNotNullAndEmpty(templineelement.lineaId))) {
                                if (!pBasics.isNotNullAndEmpty(templineelement.lineaId)) templineelement.setLineaId(UUID.randomUUID().toString())
                                val element = KitchenOrderLineElement.setFromLegacyTicketLineElement(templineelement)
                                element.kdsLineIdentifier = templineelement.lineaId + "_" + i.toString()
                                line.addElement(element)
                            }
                        }
                        // These lines are added directly, so they have no lineListener and raise
                        // no line-added event.
                        order.lines?.add(line)
                    }
                }
            }
            return order
        }
    }

    /**
     * Builds a fresh sdTicket from the header's legacy header and each line. Each element is
     * converted with the ticket and its parent's line number, which links the element to its line.
     */
    fun getLegacyTicket(): sdTicket {
        val ticket = sdTicket()
        ticket.idStore = this.idStore
        ticket.applicationId = this.applicationCode
        ticket.SetCabecera(this.header?.legacyTicketHeader)
        for (tempLine in this.lines ?: emptyList()) {
            val line = tempLine.getLegacyTicketLine(ticket)
            for (tempLineElement in tempLine.elements ?: emptyList()) {
                tempLineElement.getLegacyTicketLineElement(ticket, line.linea.toInt())
            }
        }
        return ticket
    }

    /**
     * Re-registers headerListener on whatever header is current; call it after replacing header.
     * Lines are not touched.
     */
    public fun relink() {
        this.header?.setDataChangedListener(headerListener)
    }

    fun isLineSelectable(
        ticketLine: sdTicketLine,
        currentFilterMonitors: ArrayList<KitchenOrderLineProductionGroup>?): Boolean {

        // A null filter means no monitor filtering, so every element is selectable.
        if (currentFilterMonitors == null) return true
        val grupoProduccion = cTicket.GetGrupoProduccion(ticketLine.codigoArticulo)
        // The element's monitors are found from its article through its production group and
        // wrapped as enabled entries for comparison.
        val monitors = cTicket.GetMonitorCocina(grupoProduccion)
        val newMonitors = ArrayList<KitchenOrderLineProductionGroup>()
        if (monitors != null) {
            monitors.forEach { code ->
                val newMonitor = KitchenOrderLineProductionGroup()
                newMonitor.monitorCode = code
                newMonitor.enabled = true
                newMonitors.add(newMonitor)
            }
        }
        return isMonitorEquals(currentFilterMonitors, newMonitors)
    }

    /**
     * Compares monitor sets by monitorCode only and ignores order and the enabled flag, so [A,B]
     * equals [B,A].
     */
    fun isMonitorEquals(current: ArrayList<KitchenOrderLineProductionGroup>?, other: ArrayList<KitchenOrderLineProductionGroup>?): Boolean {
        if (current == null && other == null) return true
        if (current == null || other == null) return false
        // Sizes must match, but duplicates are not counted: current [A,A] against other [A,B]
        // passes, because each A is found in other.
        if (current.size != other.size) return false
        outerLoop@ for (filterRow in current) {
            for (settingsRow in other) {
                if (settingsRow.monitorCode == filterRow.monitorCode) {
                    continue@outerLoop
                }
            }
            return false
        }
        return true
    }

    /**
     * dataChanged is the generic event; the other three name the changed header or line, or the
     * line just added.
     */
    interface IDataChangedCallback {
        fun dataChanged(self: KitchenOrder)
        fun dataHeaderChanged(header: KitchenOrderHeader)
        fun dataLineChanged(child: KitchenOrderLine)
        fun dataLineAdded(child: KitchenOrderLine)
    }

}
