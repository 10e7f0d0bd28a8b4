/*
 * Models one line of a ticket, holding product, pricing, kitchen and audit data, and reports
 * changes to one registered IDataChangedCallback. Most setters call dataChanged after storing, and
 * supplements, modifiers and taxes added through the add methods get internal listeners that pass
 * their own changes up through the same path. beginTransaction mutes these notifications until
 * endTransaction, which can then raise a single event. getLegacyTicketLineElement writes the line
 * into the legacy sdTicketLine form, and the companion setFromLegacyTicketLineElement builds a new
 * line from one. Lines are ordered by their line number.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine

/**
 * Ordering uses only line, so sorting a list of lines puts them in line-number order and ignores
 * every other field.
 */
class TicketLineElement : Comparable<TicketLineElement> {

    /**
     * The callback receives the changed line itself, so one listener can watch many lines and
     * still tell them apart.
     */
    interface IDataChangedCallback {
        fun dataChanged(self: TicketLineElement)
    }

    /**
     * Like most fields below, the setter stores the value and then calls dataChanged. Every
     * assignment notifies, even one that writes back the same value, unless a transaction is open.
     */
    var line                            :   Int = 0
        set(value) {
            field = value
            dataChanged()
        }
    var status                          :   String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var creationDateTime                :   String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modificationDateTime            :   String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var cancellationDateTime            :   String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var creationUserCode                :   String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modificationUserCode            :   String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var cancellationUserCode            :   String? = null
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * The three ISO timestamps have no notifying setter. Only setFromLegacyTicketLineElement fills
     * them, deriving them from the text timestamps, and getLegacyTicketLineElement does not write
     * them back.
     */
    var creationIsoDateTime             :   String? = null

    var modificationIsoDateTime         :   String? = null

    var cancellationIsoDateTime         :   String? = null

    var productCode: String?            = null
        set(value) {
            field = value
            dataChanged()
        }
    var productName: String?            = null          // Nombre del artículo
        set(value) {
            field = value
            dataChanged()
        }
    var productPrintName: String?       = null
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * productUnitCode and productUnitValue are plain fields, so changing them raises no event.
     */
    var productUnitCode: String?        = null
    var productUnitValue: Double        = 0.0
    var productPrice: Double            = 0.0                // Precio del artículo. Incluyendo IVA e incluyendo componentes.
        set(value) {
            field = value
            dataChanged()
        }
    var productBasePrice: Double        = 0.0          // Precio del artículo. Incluyendo IVA pero sin incluir componentes.
        set(value) {
            field = value
            dataChanged()
        }
    var units: Double                   = 0.0                     // Unidades
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * Set by beginTransaction and cleared by endTransaction. While it is true, dataChanged drops
     * every event, including those forwarded from child items. It is JVM-transient, so serializers
     * that honour that modifier skip it.
     */
    @Transient
    private var locked                  : Boolean = false
    var invitation: Boolean             = false
        set(value) {
            field = value
            dataChanged()
        }
    var totalAmount: Double             = 0.0              //Importe total de la línea
        set(value) {
            field = value
            dataChanged()
        }
    var totalBaseAmount: Double         = 0.0       //Total Base sin IVA
        set(value) {
            field = value
            dataChanged()
        }
    var discountPercentage: Double      = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * The fields from here to fiscalIdentifier have no notifying setter, kitchenText being the
     * only exception, so assigning them never fires the callback.
     */
    var priceLevel: String?             = null
    var productPackElementGroupCode     : String? = null            // Código elemento pack
    var productPackElementGroupName     : String? = null            // nombre elemento pack
    var productPackElementPriceModification       : String? = null          // N = El elemento no afecta al importe. El precio es 0. S = El elemento no afecta al importe. El precio es el importe base. E = El elemento afecta al importe. El precio es el importe base y se le añade un plus.
    var kitchenText: String?            = null
        set(value) {
            field = value
            dataChanged()
        }
    var kitchenOrderCode: String?       = null                 //id Order a la que se supone que hay que añadir esta linea
    var kitchenSentUnits: Double        = 0.0                          // Unidades ya impresas a cocina
    var kdsLineIdentifier: String?      = null                        //id de linea de cocina. GUID String
    var taxesAdded: Boolean             = false
    var infoExtra: String?              = null
    var fiscalIdentifier: String?       = null
    @Transient
    var productPicture: ByteArray?      = null
    /**
     * The child lists start empty but are nullable and can be assigned null. The add methods
     * recreate a missing list. Items put straight into these lists bypass the add methods and are
     * never given the forwarding listeners.
     */
    var supplements                     : ArrayList<TicketLineSupplement>? = ArrayList()
    var modifiers                       : ArrayList<TicketLineModifier>? = ArrayList()
    var taxes                           : ArrayList<TicketLineTax>? = ArrayList()
    var businessSource                  : String? = null    // Origen de negocio de esta línea
    @Transient
    var ticketReference: Ticket? = null

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    @Transient
    private val lineSupplementListener = object : TicketLineSupplement.IDataChangedCallback {
        override fun dataChanged(self: TicketLineSupplement) {
            this@TicketLineElement.dataChanged()
        }
    }

    @Transient
    private val lineModifierListener = object : TicketLineModifier.IDataChangedCallback {
        override fun dataChanged(self: TicketLineModifier) {
            this@TicketLineElement.dataChanged()
        }
    }
    @Transient
    private val lineTaxListener = object : TicketLineTax.IDataChangedCallback {
        override fun dataChanged(self: TicketLineTax) {
            this@TicketLineElement.dataChanged()
        }
    }

    /**
     * This is the single gate every notification passes through, so the locked flag is checked in
     * one place.
     */
    private fun dataChanged() {
        if (!locked)
            fireDataChangedEvent()
    }

    /**
     * Changes made while the line is locked are not queued. Passing true emits one event covering
     * all of them. For example, beginTransaction, then setting units and productPrice, fires
     * nothing; endTransaction(true) then fires exactly once.
     */
    fun endTransaction(fireEvent: Boolean = false) {
        locked = false
        if (fireEvent) dataChanged()
    }

    /**
     * Does nothing when no callback has been registered.
     */
    private fun fireDataChangedEvent() {
        if (dataChangedCallback != null) dataChangedCallback!!.dataChanged(this)
    }

    /**
     * Sorting uses the modifiers' own natural ordering. It runs only after a deletion; the add
     * methods append without sorting.
     */
    private fun sortModifiers() {
        modifiers?.let { modifiers!!.sort() }
    }

    private fun sortSupplements() {
        supplements?.let { supplements!!.sort() }
    }

    private fun sortTaxes() {
        taxes?.let { taxes!!.sort() }
    }

    /**
     * Creates a blank modifier and wires it to this line's listener before returning it, so the
     * caller's later edits to it reach this line's callback. Adding it raises no event by itself.
     */
    fun addModifier() : TicketLineModifier {
        val newItem = TicketLineModifier()
        newItem.setDataChangedListener(lineModifierListener)
        if (this.modifiers == null) this.modifiers = ArrayList()
        this.modifiers!!.add(newItem)
        return newItem
    }

    fun addSupplement() : TicketLineSupplement {
        val newItem = TicketLineSupplement()
        newItem.setDataChangedListener(lineSupplementListener)
        if (this.supplements == null) this.supplements = ArrayList()
        this.supplements!!.add(newItem)
        return newItem
    }

    fun addTax() : TicketLineTax {
        val newItem = TicketLineTax()
        newItem.setDataChangedListener(lineTaxListener)
        if (this.taxes == null) this.taxes = ArrayList()
        this.taxes!!.add(newItem)
        return newItem
    }

    /**
     * Wires an existing modifier to this line's listener and appends it. There is no duplicate
     * check, so adding the same object twice stores it twice.
     */
    fun addModifier(modifier: TicketLineModifier) : TicketLineModifier {
        modifier.setDataChangedListener(lineModifierListener)
        if (this.modifiers == null) this.modifiers = ArrayList()
        this.modifiers!!.add(modifier)
        return modifier
    }

    fun addSupplement(supplement: TicketLineSupplement) : TicketLineSupplement {
        supplement.setDataChangedListener(lineSupplementListener)
        if (this.supplements == null) this.supplements = ArrayList()
        this.supplements!!.add(supplement)
        return supplement
    }

    fun addTax(tax: TicketLineTax) : TicketLineTax {
        tax.setDataChangedListener(lineTaxListener)
        if (this.taxes == null) this.taxes = ArrayList()
        this.taxes!!.add(tax)
        return tax
    }

    /**
     * Must be paired with endTransaction; until then, no change to the line or its children
     * reaches the callback.
     */
    fun beginTransaction() {
        locked = true
    }

    /**
     * Clearing raises no event, and does nothing when the list is null.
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
     * Removes only the first modifier whose code matches, then re-sorts the rest. An unknown code
     * or a null list leaves everything as it was, and no event is raised.
     */
    fun deleteModifierByModifierCode(modifierCode: String) {
        val modifierToDelete = getModifierByModifierCode(modifierCode)
        if (modifierToDelete != null) {
            modifiers!!.remove(modifierToDelete)
            sortModifiers()
        }
    }

    fun deleteSupplementByProductCode(productCode: String) {
        val supplementToDelete = getSupplementByProductCode(productCode)
        if (supplementToDelete != null) {
            supplements!!.remove(supplementToDelete)
            sortSupplements()
        }
    }

    fun deleteTaxByTaxCode(taxCode: String) {
        val taxToDelete = getTaxByTaxCode(taxCode)
        if (taxToDelete != null) {
            taxes!!.remove(taxToDelete)
            sortTaxes()
        }
    }

    /**
     * Obtains a new legacy line from ticket.AddLineaTicket and copies the fields into it. The
     * modification date and user, the ISO timestamps and businessSource are not transferred. The
     * position argument goes into perteneceA.
     */
    fun getLegacyTicketLineElement(ticket: sdTicket, position: Int) : sdTicketLine {
        val tLinea = ticket.AddLineaTicket()
        tLinea.linea = line
        tLinea.estado = status
        tLinea.fechaCreacion = creationDateTime
        tLinea.fechaDescarte = cancellationDateTime
        tLinea.usuarioCreacion = creationUserCode
        tLinea.usuarioDescarte = cancellationUserCode
        tLinea.codigoArticulo = productCode
        tLinea.nombreArticulo = productName
        tLinea.nombre = productPrintName
        tLinea.unidadCodigo = productUnitCode
        tLinea.unidadValor = productUnitValue
        tLinea.importeArticulo = productPrice
        tLinea.ImporteArticuloBase = productBasePrice
        tLinea.unidades = units
        // The legacy line type is always written as "3".
        tLinea.tipo = "3"
        tLinea.importeTotal = totalAmount
        tLinea.ImporteTotalBase = totalBaseAmount
        tLinea.porcentajeDescuento = discountPercentage

        // The legacy form stores the flag as "S" or "N". On import, only an exact "S" reads back
        // as true.
        if (invitation)
            tLinea.invitacion = "S"
        else
            tLinea.invitacion = "N"

        tLinea.tarifa = priceLevel
        tLinea.grupoPack = productPackElementGroupCode
        tLinea.grupoPackNombre = productPackElementGroupName
        tLinea.afectaImporte = productPackElementPriceModification
        tLinea.textoCocina = kitchenText
        tLinea.orderCocina = kitchenOrderCode
        tLinea.unidadesCocina = kitchenSentUnits
        tLinea.lineaId = kdsLineIdentifier
        tLinea.isSinIva = taxesAdded
        tLinea.infoExtra = infoExtra
        tLinea.idFiscal = fiscalIdentifier

        tLinea.perteneceA = position

        // Each legacy child list is made non-null and emptied before the child converters receive
        // tLinea. The list therefore holds only what those converters add during this call.
        if (tLinea.suplementos == null) tLinea.suplementos = ArrayList()
        tLinea.suplementos.clear()
        for (supplement in supplements ?: emptyList()) {
            supplement.getLegacyTicketLineSupplement(tLinea)
        }

        if (tLinea.modificadores == null) tLinea.modificadores = ArrayList()
        tLinea.modificadores.clear()
        for (modifier in modifiers ?: emptyList()) {
            modifier.getLegacyTicketLineModifier(tLinea)
        }

        if (tLinea.impuestos == null) tLinea.impuestos = ArrayList()
        tLinea.impuestos.clear()
        for (tax in taxes ?: emptyList()) {
            tax.getLegacyTicketLineTax(tLinea)
        }

        return tLinea
    }

    /**
     * Linear scan that returns the first modifier with a matching code. It returns null when there
     * is none or the list is null.
     */
    fun getModifierByModifierCode(modifierCode: String) : TicketLineModifier? {
        for (modifier in modifiers ?: emptyList()) {
            if (modifier.modifierCode == modifierCode) return modifier
        }
        return null
    }

    /**
     * Matches on the supplement's productCode, not on this line's own productCode.
     */
    fun getSupplementByProductCode(productCode: String) : TicketLineSupplement? {
        for (supplement in supplements ?: emptyList()) {
            if (supplement.productCode == productCode) return supplement
        }
        return null
    }

    fun getTaxByTaxCode(taxCode: String) : TicketLineTax? {
        for (tax in taxes ?: emptyList()) {
            if (tax.taxCode == taxCode) return tax
        }
        return null
    }

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    override fun compareTo(other: TicketLineElement): Int {
        return line - other.line
    }

    companion object {
        /**
         * Builds a fresh line with no callback, so the setter calls during the copy notify nobody.
         * The modification date and user are filled from the legacy creation values, and
         * businessSource is always left null.
         */
        fun setFromLegacyTicketLineElement(legacyTicketLineElement: sdTicketLine) : TicketLineElement {
            val item = TicketLineElement()
            item.line = legacyTicketLineElement.linea.toInt()
            item.status = legacyTicketLineElement.estado
            item.creationDateTime = legacyTicketLineElement.fechaCreacion
            item.modificationDateTime = legacyTicketLineElement.fechaCreacion
            item.cancellationDateTime = legacyTicketLineElement.fechaDescarte
            item.creationUserCode = legacyTicketLineElement.usuarioCreacion
            item.modificationUserCode = legacyTicketLineElement.usuarioCreacion
            item.cancellationUserCode = legacyTicketLineElement.usuarioDescarte
            item.productCode = legacyTicketLineElement.codigoArticulo
            item.productName = legacyTicketLineElement.nombreArticulo
            item.productPrintName = legacyTicketLineElement.nombre
            item.productUnitCode = legacyTicketLineElement.unidadCodigo
            item.productUnitValue = legacyTicketLineElement.unidadValor.toDouble()
            item.productPrice = legacyTicketLineElement.importeArticulo.toDouble()
            item.productBasePrice = legacyTicketLineElement.ImporteArticuloBase.toDouble()
            item.units = legacyTicketLineElement.unidades.toDouble()
            item.totalAmount = legacyTicketLineElement.importeTotal.toDouble()
            item.totalBaseAmount = legacyTicketLineElement.ImporteTotalBase.toDouble()
            item.discountPercentage = legacyTicketLineElement.porcentajeDescuento.toDouble()
            // Any value other than exactly "S", including null, gives false.
            item.invitation = legacyTicketLineElement.invitacion == "S"
            item.priceLevel = legacyTicketLineElement.tarifa
            item.productPackElementGroupCode = legacyTicketLineElement.grupoPack
            item.productPackElementGroupName = legacyTicketLineElement.grupoPackNombre
            item.productPackElementPriceModification = legacyTicketLineElement.afectaImporte
            item.kitchenText = legacyTicketLineElement.textoCocina
            item.kitchenOrderCode = legacyTicketLineElement.orderCocina
            item.kitchenSentUnits = legacyTicketLineElement.unidadesCocina.toDouble()
            item.kdsLineIdentifier = legacyTicketLineElement.lineaId
            item.taxesAdded = legacyTicketLineElement.isSinIva
            item.infoExtra = legacyTicketLineElement.infoExtra
            item.businessSource = null
            item.fiscalIdentifier = legacyTicketLineElement.idFiscal

            // Each ISO timestamp is derived with pBasics.getRFC3339FromField only when
            // pBasics.isNotNullAndEmpty accepts the text form; otherwise it is set to null.
            if (pBasics.isNotNullAndEmpty(item.creationDateTime)) {
                item.creationIsoDateTime = pBasics.getRFC3339FromField(item.creationDateTime)
            } else {
                item.creationIsoDateTime = null
            }
            if (pBasics.isNotNullAndEmpty(item.modificationDateTime)) {
                item.modificationIsoDateTime = pBasics.getRFC3339FromField(item.modificationDateTime)
            } else {
                item.modificationIsoDateTime = null
            }

            if (pBasics.isNotNullAndEmpty(item.cancellationDateTime)) {
                item.cancellationIsoDateTime = pBasics.getRFC3339FromField(item.cancellationDateTime)
            } else {
                item.cancellationIsoDateTime = null
            }

            // The children are rebuilt through the add methods, so each converted item is wired to
            // this line's forwarding listener. The tax converter also receives the whole legacy
            // line alongside each tax entry.
            item.clearSupplements()
            for (supplementElement in legacyTicketLineElement.suplementos ?: emptyList()) {
                item.addSupplement(TicketLineSupplement.setFromLegacyTicketLineSupplement(supplementElement))
            }

            item.clearModifiers()
            for (modifierElement in legacyTicketLineElement.modificadores ?: emptyList()) {
                item.addModifier(TicketLineModifier.setFromLegacyTicketLineModifier(modifierElement))
            }

            item.clearTaxes()
            for (taxElement in legacyTicketLineElement.impuestos ?: emptyList()) {
                item.addTax(TicketLineTax.setFromLegacyTicketLineTax(legacyTicketLineElement, taxElement))
            }

            return item
        }
    }
}
