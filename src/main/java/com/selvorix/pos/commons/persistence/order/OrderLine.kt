/*
 * OrderLine holds one order line: product, price, units, status and audit data, plus four child
 * lists of supplements, modifiers, elements and taxes. Setters on the tracked fields, and
 * listeners attached to children by the add methods, all call dataChanged. That forwards to the
 * one registered callback unless beginTransaction has locked the line. The companion builds a line
 * from a legacy sdTicketLine, and getLegacyTicketLine writes a line back into an sdTicket, each
 * converting the child lists through the child types' own converters.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineModifier
import com.selvorix.pos.commons.persistence.sdTicketLineTax

class OrderLine(): Comparable<OrderLine> {


    /**
     * Marked JVM transient, so serializers that honour that modifier skip this back reference.
     */
    @Transient
    var orderReference: Order? = null
    /**
     * Sort key used by compareTo; assigning it notifies the callback like the other tracked
     * fields.
     */
    var line: Int = 0
        set(value) {field=value;dataChanged()}
    /**
     * Fields without a custom setter, such as this one, fiscalIdentifier, businessSource, the pack
     * fields, priceLevel, kitchenOrderCode, the unit fields and taxesAdded, change silently and
     * never reach the callback.
     */
    var infoExtra: String? = null
    var creationUserCode: String? = null
        set(value) {field=value;dataChanged()}
    var modificationUserCode: String? = null
        set(value) {field=value;dataChanged()}
    var cancellationUserCode: String? = null
        set(value) {field=value;dataChanged()}
    var creationDateTime: String? = null
        set(value) {field=value;dataChanged()}
    var modificationDateTime: String? = null
        set(value) {field=value;dataChanged()}
    var cancellationDateTime: String? = null
        set(value) {field=value;dataChanged()}
    var status: String? = null
        set(value) {field=value;dataChanged()}
    var fiscalIdentifier: String? = null
    var businessSource: String? = null
    /**
     * The callback receives the changed line itself, so one listener can serve many lines.
     */
    interface IDataChangedCallback {
        fun dataChanged(self: OrderLine)
    }
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    /**
     * While true, dataChanged drops notifications instead of queuing them. Edits made during a
     * transaction are only reported if endTransaction is called with true.
     */
    @Transient
    private var locked: Boolean = false

    /**
     * Only one callback is kept: a new call replaces the previous one, and null detaches it.
     */
    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) { this.dataChangedCallback = dataChangedCallback }
    /**
     * Adapters that turn a change in any child into a change of this line. Child edits therefore
     * go through this line's lock and reach the same callback.
     */
    private val lineSupplementListener = object: OrderLineSupplement.IDataChangedCallback {
        override fun dataChanged(self: OrderLineSupplement) {dataChanged();}
    }
    private val lineModifierListener = object: OrderLineModifier.IDataChangedCallback {
        override fun dataChanged(self: OrderLineModifier) {dataChanged();}
    }
    private val lineElementListener = object: OrderLineElement.IDataChangedCallback {
        override fun dataChanged(self: OrderLineElement) {dataChanged();}
    }
    private val lineTaxListener = object: OrderLineTax.IDataChangedCallback  {
        override fun dataChanged(self: OrderLineTax) {dataChanged();}
    }


    /**
     * Ignores the lock; the lock check happens only in dataChanged, which is its sole caller here.
     */
    private fun fireDataChangedEvent() { if (dataChangedCallback!=null) dataChangedCallback!!.dataChanged(this) }
    private fun dataChanged() { if (!this.locked) fireDataChangedEvent() }

    /**
     * Transient and not copied to or from the legacy ticket line, so it exists only in memory.
     */
    @Transient
    var productPicture: ByteArray? = null
    var productCode: String? = null
        set(value) {field=value;dataChanged()}
    var productName: String? = null
        set(value) {field=value;dataChanged()}
    var productKind: String? = null
        set(value) {field=value;dataChanged()}
    var productPackKindCode: String? = null
    var productPackKindName: String? = null
    var productPackCompleted: Boolean = false
    var taxesAdded: Boolean = false
    var productPrintName: String? = null
        set(value) {field=value;dataChanged()}
    var kitchenText: String? = null
        set(value) {field=value;dataChanged()}
    var productPackPrintMode: String? = null
    var productUnitCode: String? = null
    var productUnitValue: Double = 0.0
    var productPrice: Double = 0.0
        set(value) {field=value;dataChanged()}
    var productBasePrice: Double = 0.0
        set(value) {field=value;dataChanged()}
    var units: Double = 0.0
        set(value) {field=value;dataChanged()}
    var totalAmount: Double = 0.0
        set(value) {field=value;dataChanged()}
    var totalBaseAmount: Double = 0.0
        set(value) {field=value;dataChanged()}
    var discountPercentage: Double = 0.0
        set(value) {field=value;dataChanged()}
    var invitation: Boolean = false
        set(value) {field=value;dataChanged()}
    var priceLevel: String? = null
    var kitchenOrderCode: String? = null





    /**
     * The lists may be set to null from outside. The add methods recreate a missing list, while
     * clear and delete do nothing when the list is null.
     */
    var supplements: ArrayList<OrderLineSupplement>? = ArrayList()
    var modifiers: ArrayList<OrderLineModifier>? = ArrayList()
    var elements: ArrayList<OrderLineElement>? = ArrayList()
    var taxes: ArrayList<OrderLineTax>? = ArrayList()


    /**
     * Re-sorting uses the child types' natural ordering after a removal.
     */
    private fun sortSupplements() { if (supplements!=null) supplements!!.sort() }
    private fun sortModifiers() { if (modifiers!=null) modifiers!!.sort() }
    private fun sortElements() { if (elements!=null) elements!!.sort() }
    private fun sortTaxes() { if (taxes!=null) taxes!!.sort() }

    /**
     * Linear scan returning the first supplement with an equal productCode. With duplicates, later
     * matches are never returned; with no match, or no list, the result is null.
     */
    fun getSupplementByProductCode(productCode: String): OrderLineSupplement? {
        var result : OrderLineSupplement? = null
        for (supplement in supplements.getEmptyIfNull()) {
            if (supplement.productCode==productCode) {result=supplement;break;}
        }
        return result
    }
    fun getModifierByModifierCode(modifierCode: String): OrderLineModifier? {
        var result : OrderLineModifier? = null
        for (modifier in modifiers.getEmptyIfNull()) {
            if (modifier.modifierCode==modifierCode) {result=modifier;break;}
        }
        return result
    }
    fun getTaxByTaxCode(taxCode: String): OrderLineTax? {
        var result : OrderLineTax? = null
        for (tax in taxes.getEmptyIfNull()) {
            if (tax.taxCode==taxCode) {result=tax;break;}
        }
        return result
    }

    /**
     * Not nested: two beginTransaction calls followed by one endTransaction leave the line fully
     * unlocked.
     */
    fun beginTransaction() { locked = true }
    /**
     * With the default false no notification is sent, even if tracked fields changed while locked.
     * With true exactly one notification is sent, after unlocking.
     */
    fun endTransaction(dataChanged: Boolean = false) { locked=false; if (dataChanged) dataChanged(); }

    /**
     * Clearing sends no notification and leaves the removed children still holding this line's
     * listener.
     */
    fun clearSupplements() { supplements?.clear() }
    fun clearModifiers() { modifiers?.clear() }
    fun clearElements() { elements?.clear() }
    fun clearTaxes() { taxes?.clear() }

    /**
     * Removes only the first matching supplement, so a duplicate code needs repeated calls. The
     * remaining list is then re-sorted. No notification is sent.
     */
    fun deleteSupplementByProductCode(productCode: String) {
        val supplement = getSupplementByProductCode(productCode)
        if (supplement!=null) {
            supplements?.remove(supplement)
            sortSupplements()
        }
    }
    fun deleteModifierByModifierCode(modifierCode: String) {
        val modifier = getModifierByModifierCode(modifierCode)
        if (modifier!=null) {
            modifiers?.remove(modifier)
            sortModifiers()
        }
    }
    fun deleteTaxByTaxCode(taxCode: String) {
        val tax = getTaxByTaxCode(taxCode)
        if (tax!=null) {
            taxes?.remove(tax)
            sortTaxes()
        }
    }

    /**
     * Appends without sorting and sends no notification itself. Only later edits to the returned
     * child reach this line's callback.
     */
    fun addSupplement(): OrderLineSupplement {
        val supplement = OrderLineSupplement()
        supplement.setDataChangedListener(lineSupplementListener)
        if (supplements==null) supplements = ArrayList()
        supplements?.add(supplement)
        return supplement
    }
    /**
     * Overwrites whatever listener the given supplement already had, so it reports only to this
     * line from now on.
     */
    fun addSupplement(supplement: OrderLineSupplement): OrderLineSupplement {
        supplement.setDataChangedListener(lineSupplementListener)
        if (supplements==null) supplements = ArrayList()
        supplements?.add(supplement)
        return supplement
    }
    fun addModifier(): OrderLineModifier {
        val modifier = OrderLineModifier()
        modifier.setDataChangedListener(lineModifierListener)
        if (modifiers==null) modifiers = ArrayList()
        modifiers?.add(modifier)
        return modifier
    }
    fun addModifier(modifier: OrderLineModifier): OrderLineModifier {
        modifier.setDataChangedListener(lineModifierListener)
        if (modifiers==null) modifiers = ArrayList()
        modifiers?.add(modifier)
        return modifier
    }
    fun addElement(): OrderLineElement {
        val element = OrderLineElement()
        element.setDataChangedListener(lineElementListener)
        if (elements==null) elements = ArrayList()
        elements?.add(element)
        return element
    }
    fun addElement(element: OrderLineElement): OrderLineElement {
        element.setDataChangedListener(lineElementListener)
        if (elements==null) elements = ArrayList()
        elements?.add(element)
        return element
    }
    fun addTax(): OrderLineTax {
        val tax = OrderLineTax()
        tax.setDataChangedListener(lineTaxListener)
        if (taxes==null) taxes = ArrayList()
        taxes?.add(tax)
        return tax
    }
    fun addTax(tax: OrderLineTax): OrderLineTax {
        tax.setDataChangedListener(lineTaxListener)
        if (taxes==null) taxes = ArrayList()
        taxes?.add(tax)
        return tax
    }

    companion object {
        /**
         * The fresh line has no callback yet, so the setter notifications below go nowhere.
         * Modification date and user are seeded from the creation values, because the legacy
         * line's modification fields are not read.
         */
        fun setFromLegacyTicketLine(legacyTicketLine: sdTicketLine): OrderLine {
            var line = OrderLine()

            line.line = legacyTicketLine.getLinea().toInt()

            line.status = legacyTicketLine.getEstado()
            line.creationDateTime = legacyTicketLine.getFechaCreacion()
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
            line.productPackCompleted = legacyTicketLine.getIsPackComplete()
            line.productPackPrintMode = legacyTicketLine.getModoImpresion()
            line.productUnitCode = legacyTicketLine.getUnidadCodigo()
            line.productUnitValue = legacyTicketLine.getUnidadValor().toDouble()

            line.productPrice = legacyTicketLine.getImporteArticulo().toDouble()
            line.productBasePrice = legacyTicketLine.ImporteArticuloBase.toDouble()
            line.units = legacyTicketLine.getUnidades().toDouble()
            line.totalAmount = legacyTicketLine.getImporteTotal().toDouble()
            line.totalBaseAmount = legacyTicketLine.ImporteTotalBase.toDouble()
            line.discountPercentage = legacyTicketLine.getPorcentajeDescuento().toDouble()
            // Only the exact value "S" counts as an invitation; any other value, including null,
            // gives false.
            line.invitation = (legacyTicketLine.getInvitacion() == "S")
            line.priceLevel = legacyTicketLine.getTarifa()
            line.kitchenText = legacyTicketLine.getTextoCocina()
            line.kitchenOrderCode = legacyTicketLine.getOrderCocina()

            line.taxesAdded = legacyTicketLine.getIsSinIva()

            line.infoExtra = legacyTicketLine.getInfoExtra()
            // businessSource is always cleared here.
            line.businessSource = null
            line.fiscalIdentifier = legacyTicketLine.getIdFiscal()

            // Children are added through addSupplement, addModifier and addTax so they carry this
            // line's listeners. Elements are not read from the legacy line and stay empty.
            line.clearSupplements()
            for (lineSuplemento in legacyTicketLine.getSuplementos().getEmptyIfNull()) {
                line.addSupplement(OrderLineSupplement.setFromLegacyTicketLineSupplement(lineSuplemento))
            }

            line.clearModifiers()
            for (lineModifier in legacyTicketLine.getModificadores().getEmptyIfNull()) {
                line.addModifier(OrderLineModifier.setFromLegacyTicketLineModifier(lineModifier))
            }

            line.clearTaxes()
            for (lineTax in legacyTicketLine.getImpuestos().getEmptyIfNull()) {
                line.addTax(OrderLineTax.setFromLegacyTicketLineTax(lineTax))
            }
            return line
        }
    }

    /**
     *
     * @param ticket to add the line to...
     * @return sdTicketLine added behind the last line in this ticket...
     * Aka the line property in this OrderLine object is ignored...
     */
    fun getLegacyTicketLine(ticket: sdTicket): sdTicketLine {
        // The code is read before AddLineaTicket runs, and the new legacy line is numbered with
        // it.
        val line = ticket.GetNextLineaCode()
        val ticketLine = ticket.AddLineaTicket()
        ticketLine.setLinea(line)

        // Modification date and user and productPackKindName are not written, so they do not
        // survive a round trip through the legacy line.
        ticketLine.setEstado(status)
        ticketLine.setFechaCreacion(creationDateTime)
        ticketLine.setFechaDescarte(cancellationDateTime)
        ticketLine.setUsuarioCreacion(creationUserCode)
        ticketLine.setUsuarioDescarte(cancellationUserCode)

        ticketLine.setCodigoArticulo(productCode)
        ticketLine.setNombreArticulo(productName)
        ticketLine.setNombre(productPrintName)
        ticketLine.setTipo(productKind)
        ticketLine.setGrupoPack(productPackKindCode)
        ticketLine.setIsPackComplete(productPackCompleted)
        ticketLine.setModoImpresion(productPackPrintMode)
        ticketLine.setUnidadCodigo(productUnitCode)
        ticketLine.setUnidadValor(productUnitValue)

        ticketLine.setImporteArticulo(productPrice)
        ticketLine.ImporteArticuloBase = productBasePrice
        ticketLine.setUnidades(units)
        ticketLine.setImporteTotal(totalAmount)
        ticketLine.ImporteTotalBase = totalBaseAmount
        ticketLine.setPorcentajeDescuento(discountPercentage)
        // Mirrors the parse: true gives "S", false gives "N". A legacy line holding null therefore
        // comes back as "N" after a round trip.
        if (invitation) ticketLine.setInvitacion("S") else ticketLine.setInvitacion("N")
        ticketLine.setTarifa(priceLevel)
        ticketLine.setTextoCocina(kitchenText)
        ticketLine.setOrderCocina(kitchenOrderCode)

        ticketLine.setIsSinIva(taxesAdded)

        ticketLine.setInfoExtra(infoExtra)
        ticketLine.setIdFiscal(fiscalIdentifier)

        // Each child list is created if absent and emptied before the child converters receive the
        // legacy line, so no earlier entries remain beside the converted ones. Elements have no
        // legacy counterpart here.
        if (ticketLine.getSuplementos() == null) ticketLine.setSuplementos(ArrayList())
        ticketLine.getSuplementos().clear()
        for (suplemento in supplements.getEmptyIfNull()) {
            suplemento.getLegacyTicketLineSupplement(ticketLine)
        }

        if (ticketLine.getModificadores() == null) ticketLine.setModificadores(ArrayList<sdTicketLineModifier>())
        ticketLine.getModificadores().clear()
        for (modificador in modifiers.getEmptyIfNull()) {
            modificador.getLegacyTicketLineModifier(ticketLine)
        }

        if (ticketLine.getImpuestos() == null) ticketLine.setImpuestos(ArrayList<sdTicketLineTax>())
        ticketLine.getImpuestos().clear()
        for (tax in taxes.getEmptyIfNull()) {
            tax.getLegacyTicketLineTax(ticketLine)
        }
        return ticketLine
    }

    override fun compareTo(other: OrderLine): Int {
        return this.line - other.line
    }
}
