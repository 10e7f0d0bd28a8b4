/*
 * Holds one order line (product, prices, units, audit stamps, kitchen data) together with its
 * supplements, modifiers and taxes, and converts it to and from the legacy sdTicketLine form.
 * Setters that call dataChanged, and edits to child items added through the add methods, all go to
 * a single registered callback. beginTransaction holds those notifications back until
 * endTransaction, which fires once only when asked to commit. getLegacyTicketLineElement appends a
 * new line to a legacy ticket and fills it, and the companion builds a fresh element back from
 * such a line.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine


/**
 * Lines sort by their line number, so a list of elements orders ascending by line.
 */
class OrderLineElement : Comparable<OrderLineElement> {
    /**
     * Receives the element itself, so one listener can serve several lines.
     */
    fun interface IDataChangedCallback {
        fun dataChanged(element: OrderLineElement)
    }

    /**
     * Properties without the custom setter, like this one, change silently; only those whose
     * setter calls dataChanged notify the listener.
     */
    var businessSource: String? = null
    var cancellationDateTime: String? = null
        set(value) { field = value; dataChanged() }
    var cancellationUserCode: String? = null
        set(value) { field = value; dataChanged() }
    var creationDateTime: String? = null
        set(value) { field = value; dataChanged() }
    var creationUserCode: String? = null
        set(value) { field = value; dataChanged() }
    /**
     * Marked transient so JVM serialization skips the listener along with the other transient
     * state.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    var discountPercentage: Double = 0.0
        set(value) { field = value; dataChanged() }
    var fiscalIdentifier: String? = null
    var infoExtra: String? = null
    var invitation: Boolean = false
        set(value) { field = value; dataChanged() }
    var kitchenOrderCode: String? = null
    var kitchenText: String? = null
        set(value) { field = value; dataChanged() }
    var line: Int = 0
        set(value) { field = value; dataChanged() }
    /**
     * True between beginTransaction and endTransaction; while set, every notification is dropped
     * rather than queued.
     */
    @Transient
    private var locked: Boolean = false
    var modificationDateTime: String? = null
        set(value) { field = value; dataChanged() }
    var modificationUserCode: String? = null
        set(value) { field = value; dataChanged() }
    @Transient
    var orderReference: Order? = null
    var priceLevel: String? = null
    var productBasePrice: Double = 0.0
        set(value) { field = value; dataChanged() }
    var productCode: String? = null
        set(value) { field = value; dataChanged() }
    var productName: String? = null
        set(value) { field = value; dataChanged() }
    var productPrintName: String? = null
        set(value) { field = value; dataChanged() }
    var productUnitCode: String? = null
    var productUnitValue: Double = 0.0
    var productPackElementGroupCode: String? = null
    var productPackElementGroupName: String? = null
    var productPackElementPriceModification: String? = null
    @Transient
    var productPicture: ByteArray? = null
    var productPrice: Double = 0.0
        set(value) { field = value; dataChanged() }
    var status: String? = null
        set(value) { field = value; dataChanged() }
    var taxesAdded: Boolean = false
    var totalAmount: Double = 0.0
        set(value) { field = value; dataChanged() }
    var totalBaseAmount: Double = 0.0
        set(value) { field = value; dataChanged() }
    var units: Double = 0.0
        set(value) { field = value; dataChanged() }
    /**
     * The lists are nullable even though they start empty, so every method guards against null; a
     * list assigned directly bypasses the add methods, and its items get no change listener.
     */
    var supplements: ArrayList<OrderLineSupplement>? = ArrayList()
    var modifiers: ArrayList<OrderLineModifier>? = ArrayList()
    var taxes: ArrayList<OrderLineTax>? = ArrayList()

    /**
     * These forward any child change into this line's dataChanged, so an open transaction also
     * silences changes made on supplements, modifiers and taxes.
     */
    private val lineSupplementListener = OrderLineSupplement.IDataChangedCallback { _: OrderLineSupplement -> dataChanged() }
    private val lineModifierListener = OrderLineModifier.IDataChangedCallback { _: OrderLineModifier -> dataChanged() }
    private val lineTaxListener = OrderLineTax.IDataChangedCallback { _: OrderLineTax -> dataChanged() }

    // Notifies the listener unless a transaction is open
    private fun dataChanged() {
        if (!locked) {
            fireDataChangedEvent()
        }
    }

    /**
     * Unlocks and, with commit true, fires a single notification covering everything changed while
     * locked; with the default false, those changes are never announced.
     */
    fun endTransaction(commit: Boolean = false) {
        locked = false
        if (commit) {
            dataChanged()
        }
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }

    /**
     * Uses the children's own ordering; sorting happens only after a delete, not after an add, so
     * added items stay in insertion order until then.
     */
    private fun sortModifiers() {
        modifiers?.let { it.sort() }
    }

    private fun sortSupplements() {
        supplements?.let { it.sort() }
    }

    private fun sortTaxes() {
        taxes?.let { it.sort() }
    }

    /**
     * Creates an empty modifier, wires it to this line and appends it; recreates the list if it
     * was null, and adding does not itself fire a notification.
     */
    fun addModifier(): OrderLineModifier {
        val item = OrderLineModifier()
        item.setDataChangedListener(lineModifierListener)
        if (modifiers == null)
            modifiers = ArrayList()
        modifiers!!.add(item)
        return item
    }

    fun addSupplement(): OrderLineSupplement {
        val item = OrderLineSupplement()
        item.setDataChangedListener(lineSupplementListener)
        if (supplements == null)
            supplements = ArrayList()
        supplements!!.add(item)
        return item
    }

    fun addTax(): OrderLineTax {
        val item = OrderLineTax()
        item.setDataChangedListener(lineTaxListener)
        if (taxes == null)
            taxes = ArrayList()
        taxes!!.add(item)
        return item
    }

    /**
     * Does not nest: a second call just keeps locked true, and the first endTransaction unlocks.
     */
    fun beginTransaction() {
        locked = true
    }

    /**
     * Clearing fires no notification; a null list stays null.
     */
    fun clearModifiers() {
        modifiers?.clear()
    }

    fun clearSupplements() {
        supplements?.clear()
    }

    fun clearTaxes() {
        taxes?.clear()
    }

    /**
     * Removes only the first modifier with that code, then re-sorts the rest; an unknown code does
     * nothing, and a non-null match implies the list exists, which is what the !! relies on.
     */
    fun deleteModifierByModifierCode(modifierCode: String) {
        val proceso = getModifierByModifierCode(modifierCode)
        if (proceso != null) {
            modifiers!!.remove(proceso)
            sortModifiers()
        }
    }

    fun deleteSupplementByProductCode(productCode: String) {
        val proceso = getSupplementByProductCode(productCode)
        if (proceso != null) {
            supplements!!.remove(proceso)
            sortSupplements()
        }
    }

    fun deleteTaxByTaxCode(taxCode: String) {
        val proceso = getTaxByTaxCode(taxCode)
        if (proceso != null) {
            taxes!!.remove(proceso)
            sortTaxes()
        }
    }

    /**
     * The legacy line's number comes from the ticket, not from this element's line field, and pid
     * is stored as the owning line in perteneceA. Modification stamps and businessSource are not
     * copied. An invitation becomes "S" or "N", and the line type is always set to "3".
     */
    fun getLegacyTicketLineElement(ticket: sdTicket, pid: Int, tipoPack: String): sdTicketLine {
        val nuevaLinea = ticket.GetNextLineaCode()
        val toReturn = ticket.AddLineaTicket()
        toReturn.linea = nuevaLinea
        toReturn.estado = status
        // When the status fails pBasics.isNotNullAndEmpty, for example a null status, the legacy
        // line gets status "A".
        if (!pBasics.isNotNullAndEmpty(toReturn.estado)) toReturn.estado = "A"
        toReturn.fechaCreacion = creationDateTime
        toReturn.fechaDescarte = cancellationDateTime
        toReturn.usuarioCreacion = creationUserCode
        toReturn.usuarioDescarte = cancellationUserCode
        toReturn.codigoArticulo = productCode
        toReturn.nombreArticulo = productName
        toReturn.nombre = productPrintName
        toReturn.unidadCodigo = productUnitCode
        toReturn.unidadValor = productUnitValue
        toReturn.importeArticulo = productPrice
        toReturn.ImporteArticuloBase = productBasePrice
        toReturn.unidades = units
        toReturn.importeTotal = totalAmount
        toReturn.ImporteTotalBase = totalBaseAmount
        toReturn.porcentajeDescuento = discountPercentage
        toReturn.tipo = "3"
        if (invitation) toReturn.setInvitacion("S") else toReturn.setInvitacion("N")
        toReturn.tarifa = priceLevel
        toReturn.tipoPack = tipoPack
        toReturn.grupoPack = productPackElementGroupCode  // Indica el grupo pack del que forma parte
        toReturn.grupoPackNombre = productPackElementGroupName
        toReturn.afectaImporte = productPackElementPriceModification  // Indica si afecta a importe el articulo
        toReturn.textoCocina = kitchenText
        toReturn.orderCocina = kitchenOrderCode
        toReturn.isSinIva = taxesAdded
        toReturn.infoExtra = infoExtra
        toReturn.idFiscal = fiscalIdentifier
        toReturn.perteneceA = pid
        // Each child list on the legacy line is made to exist and emptied before every child is
        // handed the legacy line to write its own entry.
        if (toReturn.suplementos == null) toReturn.suplementos = ArrayList()
        toReturn.suplementos.clear()
        if (supplements != null) for (mLine in supplements!!) mLine.getLegacyTicketLineSupplement(toReturn)
        if (toReturn.modificadores == null) toReturn.modificadores = ArrayList()
        toReturn.modificadores.clear()
        if (modifiers != null) for (mLine in modifiers!!) mLine.getLegacyTicketLineModifier(toReturn)
        if (toReturn.impuestos == null) toReturn.impuestos = ArrayList()
        toReturn.impuestos.clear()
        if (taxes != null) for (mLine in taxes!!) mLine.getLegacyTicketLineTax(toReturn)
        return toReturn
    }

    /**
     * Linear scan returning the first match, or null when the list is null or nothing matches.
     */
    fun getModifierByModifierCode(modifierCode: String): OrderLineModifier? {
        for (mLine in modifiers ?: emptyList()) if (mLine.modifierCode == modifierCode) return mLine
        return null
    }

    fun getSupplementByProductCode(productCode: String): OrderLineSupplement? {
        for (mLine in supplements ?: emptyList()) if (mLine.productCode == productCode) return mLine
        return null
    }

    fun getTaxByTaxCode(taxCode: String): OrderLineTax? {
        for (mLine in taxes ?: emptyList()) if (mLine.taxCode == taxCode) return mLine
        return null
    }

    /**
     * Adopts an existing modifier by wiring its listener and appending it; there is no duplicate
     * check, so adding the same item twice gives two entries.
     */
    fun addModifier(item: OrderLineModifier): OrderLineModifier {
        item.setDataChangedListener(lineModifierListener)
        if (modifiers == null) modifiers = ArrayList()
        modifiers!!.add(item)
        return item
    }

    fun addSupplement(item: OrderLineSupplement): OrderLineSupplement {
        item.setDataChangedListener(lineSupplementListener)
        if (supplements == null) supplements = ArrayList()
        supplements!!.add(item)
        return item
    }

    fun addTax(item: OrderLineTax): OrderLineTax {
        item.setDataChangedListener(lineTaxListener)
        if (taxes == null) taxes = ArrayList()
        taxes!!.add(item)
        return item
    }

    /**
     * Only one listener is held: a new call replaces the old one, and null detaches it.
     */
    fun setDataChangedListener(listener: IDataChangedCallback?) {
        dataChangedCallback = listener
    }

    override fun compareTo(other: OrderLineElement): Int {
        return line - other.line
    }

    companion object {
        /**
         * The new element has no listener yet, so the setter calls below notify nobody. Children
         * are rebuilt through the add overloads, which gives each one a listener pointing back at
         * the new line.
         */
        fun setFromLegacyTicketLineElement(legacyTicketLineElement: sdTicketLine): OrderLineElement {
            val newTicketLinea = OrderLineElement()
            newTicketLinea.line = legacyTicketLineElement.linea.toInt()
            newTicketLinea.status = legacyTicketLineElement.estado
            newTicketLinea.creationDateTime = legacyTicketLineElement.fechaCreacion
            // The legacy line has only creation stamps here, so the modification date and user are
            // copied from the creation ones.
            newTicketLinea.modificationDateTime = legacyTicketLineElement.fechaCreacion
            newTicketLinea.cancellationDateTime = legacyTicketLineElement.fechaDescarte
            newTicketLinea.creationUserCode = legacyTicketLineElement.usuarioCreacion
            newTicketLinea.modificationUserCode = legacyTicketLineElement.usuarioCreacion
            newTicketLinea.cancellationUserCode = legacyTicketLineElement.usuarioDescarte
            newTicketLinea.productCode = legacyTicketLineElement.codigoArticulo
            newTicketLinea.productName = legacyTicketLineElement.nombreArticulo
            newTicketLinea.productPrintName = legacyTicketLineElement.nombre
            newTicketLinea.productUnitCode = legacyTicketLineElement.unidadCodigo
            newTicketLinea.productUnitValue = legacyTicketLineElement.unidadValor
            newTicketLinea.productPrice = legacyTicketLineElement.importeArticulo
            newTicketLinea.productBasePrice = legacyTicketLineElement.ImporteArticuloBase
            newTicketLinea.units = legacyTicketLineElement.unidades
            newTicketLinea.totalAmount = legacyTicketLineElement.importeTotal
            newTicketLinea.totalBaseAmount = legacyTicketLineElement.ImporteTotalBase
            newTicketLinea.discountPercentage = legacyTicketLineElement.porcentajeDescuento
            // Only an exact "S" counts as an invitation; anything else, including null, gives
            // false.
            newTicketLinea.invitation = legacyTicketLineElement.invitacion == "S"
            newTicketLinea.priceLevel = legacyTicketLineElement.tarifa
            newTicketLinea.productPackElementGroupCode = legacyTicketLineElement.grupoPack
            newTicketLinea.productPackElementGroupName = legacyTicketLineElement.grupoPackNombre
            newTicketLinea.productPackElementPriceModification = legacyTicketLineElement.afectaImporte
            newTicketLinea.kitchenText = legacyTicketLineElement.textoCocina
            newTicketLinea.kitchenOrderCode = legacyTicketLineElement.orderCocina
            newTicketLinea.taxesAdded = legacyTicketLineElement.isSinIva
            newTicketLinea.infoExtra = legacyTicketLineElement.infoExtra
            // businessSource is always set to null here rather than read from the legacy line.
            newTicketLinea.businessSource = null
            newTicketLinea.fiscalIdentifier = legacyTicketLineElement.idFiscal
            newTicketLinea.clearSupplements()
            // A null legacy list is treated as empty, leaving the element's list empty but
            // non-null.
            for (line in legacyTicketLineElement.suplementos ?: emptyList()) newTicketLinea.addSupplement(OrderLineSupplement.setFromLegacyTicketLineSupplement(line))
            newTicketLinea.clearModifiers()
            for (line in legacyTicketLineElement.modificadores ?: emptyList())
                newTicketLinea.addModifier(OrderLineModifier.setFromLegacyTicketLineModifier(line))
            newTicketLinea.clearTaxes()
            for (line in legacyTicketLineElement.impuestos ?: emptyList())
                newTicketLinea.addTax(OrderLineTax.setFromLegacyTicketLineTax(line))
            return newTicketLinea
        }
    }
}
