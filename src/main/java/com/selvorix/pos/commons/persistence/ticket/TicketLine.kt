/*
 * Models one line of a point-of-sale ticket: product, prices, units, kitchen data and audit
 * stamps, plus child lists of supplements, modifiers, elements and taxes. Setters that call
 * dataChanged, and edits made on children attached through the add methods, reach a single
 * registered IDataChangedCallback. beginTransaction and endTransaction lock and unlock that
 * notification. Conversion runs both ways with the legacy sdTicketLine: getLegacyTicketLine writes
 * into a line obtained from an sdTicket, and the companion setFromLegacyTicketLine builds a fresh
 * line, children included.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine


/**
 * Lines order by their line number, so sorting a list of them puts the lines in ticket order.
 */
class TicketLine : Comparable<TicketLine> {
    var businessSource: String? = null
    var cancellationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var cancellationIsoDateTime: String? = null
    var cancellationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var creationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var creationIsoDateTime: String? = null
    var creationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    var discountPercentage: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var fiscalIdentifier: String? = null
    var infoExtra: String? = null
    var invitation: Boolean = false
        set(value) {
            field = value
            dataChanged()
        }
    var kdsLineIdentifier: String? = null
    var kitchenOrderCode: String? = null
    var kitchenSentUnits: Double = 0.0
    var kitchenText: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var line: Int = 0
        set(value) {
            field = value
            dataChanged()
        }
    @Transient
    private var locked: Boolean = false
    var modificationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modificationIsoDateTime: String? = null
    var modificationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var priceLevel: String? = null
    var productBasePrice: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var productCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var productKind: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var productName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var productPackCompleted: Boolean = false
    var productPackKindCode: String? = null
    var productPackKindName: String? = null
    var productPackPrintMode: String? = null
    @Transient
    var productPicture: ByteArray? = null
    var productPrice: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var productPrintName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var productUnitCode: String? = null
    var productUnitValue: Double = 0.0
    var status: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var taxesAdded: Boolean = false
    @Transient
    var ticketReference: Ticket? = null
    var totalAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var totalBaseAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var units: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * The lists are nullable, so every method below either recreates them on demand or falls back
     * to an empty list before iterating.
     */
    var supplements: ArrayList<TicketLineSupplement>? = ArrayList()
    var modifiers: ArrayList<TicketLineModifier>? = ArrayList()
    var elements: ArrayList<TicketLineElement>? = ArrayList()
    var taxes: ArrayList<TicketLineTax>? = ArrayList()
    @Transient
    private val lineSupplementListener: TicketLineSupplement.IDataChangedCallback
    @Transient
    private val lineModifierListener: TicketLineModifier.IDataChangedCallback
    @Transient
    private val lineElementListener: TicketLineElement.IDataChangedCallback
    @Transient
    private val lineTaxListener: TicketLineTax.IDataChangedCallback

    /**
     * The four relays must be assigned here because they are vals.
     */
    init {
        supplements = ArrayList()
        modifiers = ArrayList()
        elements = ArrayList()
        taxes = ArrayList()
        // Changes in child items are relayed as changes of this line
        lineSupplementListener = object :
            TicketLineSupplement.IDataChangedCallback {
            override fun dataChanged(self: TicketLineSupplement) {
                this@TicketLine.dataChanged()
            }
        }
        lineModifierListener = object :
            TicketLineModifier.IDataChangedCallback {
            override fun dataChanged(self: TicketLineModifier) {
                this@TicketLine.dataChanged()
            }
        }
        lineElementListener = object :
            TicketLineElement.IDataChangedCallback {
            override fun dataChanged(self: TicketLineElement) {
                this@TicketLine.dataChanged()
            }
        }
        lineTaxListener = object :
            TicketLineTax.IDataChangedCallback {
            override fun dataChanged(self: TicketLineTax) {
                this@TicketLine.dataChanged()
            }
        }
    }

    /**
     * Single gate for all notifications: when locked, the change is dropped rather than queued.
     */
    private fun dataChanged() {
        if (!locked)
            fireDataChangedEvent()
    }

    @JvmOverloads
    fun endTransaction(launchEvent: Boolean = false) {
        locked = false
        if (launchEvent)
            dataChanged()
    }

    /**
     * With no listener registered, for example on a line built by setFromLegacyTicketLine, every
     * setter call ends here without effect.
     */
    private fun fireDataChangedEvent() {
        val eventListener = dataChangedCallback
        if (eventListener != null) {
            eventListener.dataChanged(this)
        }
    }

    /**
     * These sorts rely on the child types being Comparable, which Kotlin's MutableList.sort()
     * requires. They only run after a delete.
     */
    private fun sortElements() {
        val elements = this.elements
        if (elements != null) elements.sort()
    }

    private fun sortModifiers() {
        val modifiers = this.modifiers
        if (modifiers != null) modifiers.sort()
    }

    private fun sortSupplements() {
        val supplements = this.supplements
        if (supplements != null) supplements.sort()
    }

    private fun sortTaxes() {
        val taxes = this.taxes
        if (taxes != null) taxes.sort()
    }

    /**
     * Creates an empty element, wires its relay and returns it for the caller to fill. Adding it
     * fires no event; only later edits on the element do.
     */
    fun addElement(): TicketLineElement {
        val element = TicketLineElement()
        element.setDataChangedListener(lineElementListener)
        if (elements == null) elements = ArrayList()
        elements!!.add(element)
        return element
    }

    fun addModifier(): TicketLineModifier {
        val modifier = TicketLineModifier()
        modifier.setDataChangedListener(lineModifierListener)
        if (modifiers == null) modifiers = ArrayList()
        modifiers!!.add(modifier)
        return modifier
    }

    fun addSupplement(): TicketLineSupplement {
        val supplement = TicketLineSupplement()
        supplement.setDataChangedListener(lineSupplementListener)
        if (supplements == null) supplements = ArrayList()
        supplements!!.add(supplement)
        return supplement
    }

    fun addTax(): TicketLineTax {
        val tax = TicketLineTax()
        tax.setDataChangedListener(lineTaxListener)
        if (taxes == null) taxes = ArrayList()
        taxes!!.add(tax)
        return tax
    }

    /**
     * Attaches an existing element and points its listener at this line's relay. It does not check
     * for duplicates, so adding the same object twice lists it twice.
     */
    fun addElement(element: TicketLineElement): TicketLineElement {
        element.setDataChangedListener(lineElementListener)
        if (elements == null) elements = ArrayList()
        elements!!.add(element)
        return element
    }

    fun addModifier(modifier: TicketLineModifier): TicketLineModifier {
        modifier.setDataChangedListener(lineModifierListener)
        if (modifiers == null) modifiers = ArrayList()
        modifiers!!.add(modifier)
        return modifier
    }

    fun addSupplement(supplement: TicketLineSupplement): TicketLineSupplement {
        supplement.setDataChangedListener(lineSupplementListener)
        if (supplements == null) supplements = ArrayList()
        supplements!!.add(supplement)
        return supplement
    }

    fun addTax(tax: TicketLineTax): TicketLineTax {
        tax.setDataChangedListener(lineTaxListener)
        if (taxes == null) taxes = ArrayList()
        taxes!!.add(tax)
        return tax
    }

    /**
     * Opens a batch: until endTransaction runs, setter and child changes send no events.
     */
    fun beginTransaction() {
        locked = true
    }

    /**
     * The clear methods keep the list object and fire no event. The removed children keep their
     * listener reference to this line.
     */
    fun clearElements() {
        if (elements != null) elements!!.clear()
    }

    fun clearModifiers() {
        if (modifiers != null) modifiers!!.clear()
    }

    fun clearSupplements() {
        if (supplements != null) supplements!!.clear()
    }

    fun clearTaxes() {
        if (taxes != null) taxes!!.clear()
    }

    /**
     * Removes only the first modifier whose code matches, as found by getModifierByModifierCode,
     * then re-sorts the rest. An unknown code changes nothing, and the removal itself sends no
     * event.
     */
    fun deleteModifierByModifierCode(modifierCode: String) {
        val toDelete = getModifierByModifierCode(modifierCode)
        if (toDelete != null) {
            // The !! cannot fail here because a non-null result means the list existed when it was
            // scanned.
            modifiers!!.remove(toDelete)
            sortModifiers()
        }
    }

    fun deleteSupplementByProductCode(productCode: String) {
        val toDelete = getSupplementByProductCode(productCode)
        if (toDelete != null) {
            supplements!!.remove(toDelete)
            sortSupplements()
        }
    }

    fun deleteTaxByTaxCode(taxCode: String) {
        val toDelete = getTaxByTaxCode(taxCode)
        if (toDelete != null) {
            taxes!!.remove(toDelete)
            sortTaxes()
        }
    }

    /**
     * The target line comes from ticket.AddLineaTicket(), and every field is copied into it. The
     * modification stamps, the ISO timestamps and businessSource have no legacy setter call here,
     * so a round trip through setFromLegacyTicketLine refills modification values from the
     * creation ones.
     */
    fun getLegacyTicketLine(ticket: sdTicket): sdTicketLine {
        val legacyLine = ticket.AddLineaTicket()
        legacyLine.setLinea(line)
        legacyLine.setEstado(status)
        legacyLine.setFechaCreacion(creationDateTime)
        legacyLine.setFechaDescarte(cancellationDateTime)
        legacyLine.setUsuarioCreacion(creationUserCode)
        legacyLine.setUsuarioDescarte(cancellationUserCode)
        legacyLine.setCodigoArticulo(productCode)
        legacyLine.setNombreArticulo(productName)
        legacyLine.setNombre(productPrintName)
        legacyLine.setTipo(productKind)
        legacyLine.setGrupoPack(productPackKindCode)
        legacyLine.setGrupoPackNombre(productPackKindName)
        legacyLine.setIsPackComplete(productPackCompleted)
        legacyLine.setModoImpresion(productPackPrintMode)
        legacyLine.setUnidadCodigo(productUnitCode)
        legacyLine.setUnidadValor(productUnitValue)
        legacyLine.setImporteArticulo(productPrice)
        legacyLine.ImporteArticuloBase = productBasePrice
        legacyLine.setUnidades(units)
        legacyLine.setImporteTotal(totalAmount)
        legacyLine.ImporteTotalBase = totalBaseAmount
        legacyLine.setPorcentajeDescuento(discountPercentage)
        // The legacy side stores the flag as text: "S" for true and "N" for false.
        if (invitation)
            legacyLine.setInvitacion("S")
        else
            legacyLine.setInvitacion("N")
        legacyLine.setTarifa(priceLevel)
        legacyLine.setTextoCocina(kitchenText)
        legacyLine.setOrderCocina(kitchenOrderCode)
        legacyLine.setUnidadesCocina(kitchenSentUnits)
        legacyLine.setLineaId(kdsLineIdentifier)
        legacyLine.setIsSinIva(taxesAdded)
        legacyLine.setInfoExtra(infoExtra)
        legacyLine.setIdFiscal(fiscalIdentifier)

        // Each legacy child list is made non-null and emptied before the child conversions run,
        // and each child conversion receives legacyLine. Calling this twice on the same legacy
        // line therefore rebuilds the lists instead of doubling them.
        if (legacyLine.getSuplementos() == null) legacyLine.setSuplementos(java.util.ArrayList())
        legacyLine.getSuplementos().clear()
        // A null list on this side is treated as empty, leaving the legacy list empty.
        for (currentSupplement in supplements ?: emptyList()) {
            currentSupplement.getLegacyTicketLineSupplement(legacyLine)
        }

        if (legacyLine.getModificadores() == null) legacyLine.setModificadores(java.util.ArrayList())
        legacyLine.getModificadores().clear()
        for (currentModifier in modifiers ?: emptyList()) {
            currentModifier.getLegacyTicketLineModifier(legacyLine)
        }

        if (legacyLine.getImpuestos() == null) legacyLine.setImpuestos(java.util.ArrayList())
        legacyLine.getImpuestos().clear()
        for (currentTax in taxes ?: emptyList()) {
            currentTax.getLegacyTicketLineTax(legacyLine)
        }
        return legacyLine
    }

    /**
     * Linear scan that returns the first match by String equality, or null when the list is null
     * or nothing matches. The two finders below work the same way.
     */
    fun getModifierByModifierCode(modifierCode: String): TicketLineModifier? {
        for (currentModifier in modifiers ?: emptyList()) {
            if (currentModifier.modifierCode == modifierCode)
                return currentModifier
        }
        return null
    }

    fun getSupplementByProductCode(productCode: String): TicketLineSupplement? {
        for (currentSupplement in supplements ?: emptyList()) {
            if (currentSupplement.productCode == productCode)
                return currentSupplement
        }
        return null
    }

    fun getTaxByTaxCode(taxCode: String): TicketLineTax? {
        for (currentTax in taxes ?: emptyList()) {
            if (currentTax.taxCode == taxCode)
                return currentTax
        }
        return null
    }

    /**
     * Holds one listener only; a new call replaces the previous one, and null turns notification
     * off.
     */
    fun setDataChangedListener(listener: IDataChangedCallback?) {
        dataChangedCallback = listener
    }

    override fun compareTo(other: TicketLine): Int {
        return this.line - other.line
    }

    /**
     * Receives the line itself, so one listener can serve many lines.
     */
    interface IDataChangedCallback {
        fun dataChanged(ticketLine: TicketLine)
    }

    companion object {
        /**
         * Builds a new line with no listener, so the setter calls below fire nothing. The child
         * lists are cleared and refilled through the add methods, so each converted child gets its
         * relay.
         */
        fun setFromLegacyTicketLine(legacyTicketLine: sdTicketLine): TicketLine {
            val line = TicketLine()
            // getLinea() is converted with toInt() whatever its legacy type.
            line.line = legacyTicketLine.getLinea().toInt()
            line.status = legacyTicketLine.getEstado()
            line.creationDateTime = legacyTicketLine.getFechaCreacion()
            // The modification date and user are taken from the legacy creation values.
            line.modificationDateTime = legacyTicketLine.getFechaCreacion()
            line.cancellationDateTime = legacyTicketLine.getFechaDescarte()
            line.creationUserCode = legacyTicketLine.getUsuarioCreacion()
            line.modificationUserCode = legacyTicketLine.getUsuarioCreacion()
            line.cancellationUserCode = legacyTicketLine.getUsuarioDescarte()
            line.productCode = legacyTicketLine.getCodigoArticulo()
            line.productName = legacyTicketLine.getNombreArticulo()
            line.productPrintName = legacyTicketLine.getNombre()
            line.productKind = legacyTicketLine.getTipo()
            line.productPackKindCode = legacyTicketLine.getGrupoPack()
            line.productPackKindName = legacyTicketLine.getGrupoPackNombre()
            // The !! throws if the legacy pack-complete flag is null.
            line.productPackCompleted = legacyTicketLine.getIsPackComplete()!!
            line.productPackPrintMode = legacyTicketLine.getModoImpresion()
            line.productUnitCode = legacyTicketLine.getUnidadCodigo()
            line.productUnitValue = legacyTicketLine.getUnidadValor().toDouble()
            line.productPrice = legacyTicketLine.getImporteArticulo().toDouble()
            line.productBasePrice = legacyTicketLine.ImporteArticuloBase.toDouble()
            line.units = legacyTicketLine.getUnidades().toDouble()
            line.totalAmount = legacyTicketLine.getImporteTotal().toDouble()
            line.totalBaseAmount = legacyTicketLine.ImporteTotalBase.toDouble()
            line.discountPercentage = legacyTicketLine.getPorcentajeDescuento().toDouble()
            // Only the exact value "S" yields true; "N", null or any other text gives false.
            line.invitation = legacyTicketLine.getInvitacion() == "S"
            line.priceLevel = legacyTicketLine.getTarifa()
            line.kitchenText = legacyTicketLine.getTextoCocina()
            line.kitchenOrderCode = legacyTicketLine.getOrderCocina()
            line.kitchenSentUnits = legacyTicketLine.getUnidadesCocina().toDouble()
            line.kdsLineIdentifier = legacyTicketLine.getLineaId()
            line.taxesAdded = legacyTicketLine.getIsSinIva()
            line.infoExtra = legacyTicketLine.getInfoExtra()
            // businessSource is always cleared on import.
            line.businessSource = null
            line.fiscalIdentifier = legacyTicketLine.getIdFiscal()
            // Each ISO field is derived from its text timestamp through
            // pBasics.getRFC3339FromField only when pBasics.isNotNullAndEmpty accepts the text.
            // Otherwise it is set to null.
            if (pBasics.isNotNullAndEmpty(line.creationDateTime)) {
                line.creationIsoDateTime = pBasics.getRFC3339FromField(line.creationDateTime)
            } else
                line.creationIsoDateTime = null
            if (pBasics.isNotNullAndEmpty(line.modificationDateTime)) {
                line.modificationIsoDateTime = pBasics.getRFC3339FromField(line.modificationDateTime)
            } else
                line.modificationIsoDateTime = null
            if (pBasics.isNotNullAndEmpty(line.cancellationDateTime)) {
                line.cancellationIsoDateTime = pBasics.getRFC3339FromField(line.cancellationDateTime)
            } else
                line.cancellationIsoDateTime = null

            line.clearSupplements()
            for (currentSupplement in legacyTicketLine.getSuplementos() ?: emptyList()) {
                line.addSupplement(TicketLineSupplement.setFromLegacyTicketLineSupplement(currentSupplement))
            }

            line.clearModifiers()
            for (currentModifier in legacyTicketLine.getModificadores() ?: emptyList()) {
                line.addModifier(TicketLineModifier.setFromLegacyTicketLineModifier(currentModifier))
            }

            line.clearTaxes()
            for (currentTax in legacyTicketLine.getImpuestos() ?: emptyList()) {
                // Unlike supplements and modifiers, tax conversion also receives the parent legacy
                // line.
                line.addTax(TicketLineTax.setFromLegacyTicketLineTax(legacyTicketLine, currentTax))
            }
            return line
        }
    }
}
