/*
 * Holds one delivery-note line: product, price, kitchen and fiscal fields, plus three child lists
 * of supplements, modifiers and taxes. Most setters, and every child registered through the add
 * methods, report changes through the private dataChanged gate to a single parent callback.
 * Between beginTransaction and endTransaction that gate is closed, so a batch of edits can end in
 * at most one notification. The companion builds a fresh element from a legacy sdTicketLine, and
 * getLegacyTicketLineElement writes the element back onto a new line of an sdTicket, which makes
 * the two methods a round trip.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineModifier
import com.selvorix.pos.commons.persistence.sdTicketLineTax


/**
 * Instances sort by their line number through compareTo, and change reporting depends on a
 * callback being set with setDataChangedListener.
 */
class DeliveryNoteLineElement : Comparable<DeliveryNoteLineElement> {
    /**
     * Holds only one listener, so each call to setDataChangedListener replaces the previous one,
     * and null turns off notifications. Being transient, it is left out of serialized copies.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    /**
     * While true, dataChanged fires nothing. It is a plain flag, not a counter, so nested
     * transactions are not tracked and the first endTransaction reopens the gate.
     */
    @Transient
    private var locked = false

    /* Estado */
    var line = 0 // Número de línea que ocupa en el albarán (documento) en cuestión.
        set(value) {
            // Each notifying setter stores the value first and then calls dataChanged, so the
            // callback already sees the new value. It fires even when the new value equals the old
            // one.
            field = value
            dataChanged()
        }

    var status: String? = null // Estado de la línea.
        set(value) {
            field = value
            dataChanged()
        }

    /* Fechas */
    var creationDateTime: String? = null // Fecha y hora de creación de la línea.
        set(value) {
            field = value
            dataChanged()
        }
        
    /* Modificación */
    var modificationDateTime: String? = null // Fecha y hora de modificación de la línea.
        set(value) {
            field = value
            dataChanged()
        }

    /* Fecha de descarte */
    var cancellationDateTime: String? = null // Fecha y hora de descarte de la línea.
        set(value) {
            field = value
            dataChanged()
        }

    /* Usuarios */
    var creationUserCode: String? = null // Código del usuario que crea la línea.
        set(value) {
            field = value
            dataChanged()
        }

    /* Modificación */
    var modificationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var cancellationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
       

    /* Producto */
    var productCode: String? = null // Código del artículo.
        set(value) {
            field = value
            dataChanged()
        }
        
    /**
     * It has no custom setter, so changing the picture never notifies. Being transient, it is not
     * carried in serialized copies of the line.
     */
    @Transient
    var productPicture : ByteArray? = null // Imagen del artículo.

    var productName: String? = null // Nombre completo del artículo.
        set(value) {
            field = value
            dataChanged()
        }

    var productPrintName: String? = null // Nombre para impresión del artículo.
        set(value) {
            field = value
            dataChanged()
        }

    var productBasePrice = 0.0 // El precio base (PVP) del artículo.
        set(value) {
            field = value
            dataChanged()
        }

    var productPrice = 0.0 // El precio calculado (tras aplicar descuentos).
        set(value) {
            field = value
            dataChanged()
        }

    /**
     * Unit code and unit value use default setters, so changing them raises no change event.
     */
    var productUnitCode: String? = null // Código de la unidad (Kg, ml, etc.)

    var productUnitValue = 0.0 // Valor de la unidad (1Kg, 500ml, etc.).

    var units = 0.0 // Unidades del producto (1, 2, 3, etc.).
        set(value) {
            field = value
            dataChanged()
        }

    /* Importes */
    var discountPercentage = 0.0 // El descuento aplicado del artículo.
        set(value) {
            field = value
            dataChanged()
        }

    /**
     * Stored as given. This class never derives it from price, units, discount or taxes, so
     * callers must keep the amount fields consistent.
     */
    var totalAmount = 0.0 // Precio final tras aplicar descuentos e impuestos.
        set(value) {
            field = value
            dataChanged()
        }

    var totalBaseAmount = 0.0 // Importe base de la línea, sin impuestos.
        set(value) {
            field = value
            dataChanged()
        }

    /* Invitación */
    var invitation: Boolean = false // Indica si la línea es una invitación.
        set(value) {
            field = value
            dataChanged()
        }

    /* Tarifas y Packs */
    var priceLevel: String? = null // Nivel de precio para el que se ha aplicado el precio.

    /**
     * The tariff and pack fields (priceLevel and the three pack fields) use plain setters and
     * never notify.
     */
    var productPackElementGroupCode: String? = null // Código del grupo de Packs al que pertenece el Artículo.

    var productPackElementGroupName: String? = null // Nombre del grupo de Packs al que pertenece el Artículo.

    var productPackElementPriceModification: String? = null // Indica si el artículo del Pack modifica o no el precio del Pack.
        
    /* Cocina */
    var kitchenText: String? = null // Texto libre para la Cocina cuando se envía el Pedido.
        set(value) {
            field = value
            dataChanged()
        }

    /**
     * Kitchen order code, sent units and the KDS identifier do not notify. Only kitchenText does.
     */
    var kitchenOrderCode: String? = null // Número de Pedido en Cocina.

    var kitchenSentUnits = 0.0 // Unidades ya enviadas a Cocina.

    var kdsLineIdentifier: String? = null // Identificador en el KDS.

    /* Fiscal */
    var taxesAdded: Boolean = false // Se corresponde con el indicador "sin IVA" de la línea de ticket.

    /* Info Extra */
    var infoExtra: String? = null
    
    /* Negocio de origen e identificador fiscal */
    var businessSource: String? = null
    /**
     * taxesAdded, infoExtra, businessSource and fiscalIdentifier use plain setters, so they raise
     * no change events.
     */
    var fiscalIdentifier: String? = null
    
    /* Suplementos */
    var supplements: ArrayList<DeliveryNoteLineSupplement>? = ArrayList()

    /* Modificadores */
    var modifiers: ArrayList<DeliveryNoteLineModifier>? = ArrayList()

    /* Impuestos */
    var taxes: ArrayList<DeliveryNoteLineTax>? = ArrayList()

    /**
     * The three child listeners are created in init and handed to every child added through this
     * class. Each one forwards to this line's dataChanged, so child edits obey the same
     * transaction lock.
     */
    @Transient
    private var lineSupplementListener: DeliveryNoteLineSupplement.IDataChangedCallback
    @Transient
    private var lineModifierListener: DeliveryNoteLineModifier.IDataChangedCallback
    @Transient
    private var lineTaxListener: DeliveryNoteLineTax.IDataChangedCallback

    /**
     * Transient, so it is not serialized with the line. None of this class's methods read or
     * assign it.
     */
    @Transient
    var deliveryNoteReference: DeliveryNote? = null

    /** Interfaces y eventos  */

    /**
     * Responder a los Cambios de los datos de la línea...
     *
     */
    interface IDataChangedCallback {
        /**
         * Receives the element that changed, so one parent listener can serve many lines.
         */
        fun dataChanged(self: DeliveryNoteLineElement)
    }

    /**
     * Añadir un callback desde el Parent para responder a los eventos
     *
     * @param dataChangedCallback
     */
    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    /**
     * Notificar el cambio de datos si no hay una transacción en curso.
     *
     */
    private fun dataChanged() {
        // Suppressed changes are not queued. Only endTransaction(true) produces a catch-up event
        // afterwards.
        if (!locked) {
            fireDataChangedEvent()
        }
    }

    /**
     * Disparar al Callback si ha cambiado algo del elemento.
     *
     */
    private fun fireDataChangedEvent() {
        // With no listener set, the change is silently dropped.
        dataChangedCallback?.dataChanged(this)
    }

    /**
     * Comparar para ordenaciones
     *
     * @param other
     * @return
     */
    override fun compareTo(other: DeliveryNoteLineElement): Int {
        return this.line - other.line
    }

    /**
     * Operaciones sobre listas de SubElementos...
     */
    fun getModifierByModifierCode(modifierCode: String): DeliveryNoteLineModifier? {
        // Linear scan that returns the first modifier whose code matches. A null list is treated
        // as empty, and duplicate codes after the first are never returned.
        for (oneLine in modifiers.orEmpty()) {
            if (oneLine.modifierCode == modifierCode) {
                return oneLine
            }
        }
        return null
    }

    fun getSupplementByProductCode(productCode: String): DeliveryNoteLineSupplement? {
        // Same first-match search over supplements by product code, so a null list simply yields
        // null.
        for (oneLine in supplements.orEmpty()) {
            if (oneLine.productCode == productCode) {
                return oneLine
            }
        }
        return null
    }

    fun getTaxByTaxCode(taxCode: String): DeliveryNoteLineTax? {
        // Same first-match search over taxes by tax code.
        for (oneLine in taxes.orEmpty()) {
            if (oneLine.taxCode == taxCode) {
                return oneLine
            }
        }
        return null
    }

    fun addModifier(): DeliveryNoteLineModifier {
        // The listener is attached before the child is stored, so its later edits reach this line.
        // Appending to the list does not itself raise a change event.
        val newModifier = DeliveryNoteLineModifier()
        newModifier.setDataChangedListener(lineModifierListener)
        // The public list properties can be set to null from outside, so each add recreates the
        // list when needed rather than failing on the !! that follows.
        if (modifiers == null)
            modifiers = ArrayList()
        modifiers!!.add(newModifier)
        return newModifier
    }

    fun addSupplement(): DeliveryNoteLineSupplement {
        val newSupplement = DeliveryNoteLineSupplement()
        newSupplement.setDataChangedListener(lineSupplementListener)
        if (supplements == null)
            supplements = ArrayList()
        supplements!!.add(newSupplement)
        return newSupplement
    }

    fun addTax(): DeliveryNoteLineTax {
        val newTax = DeliveryNoteLineTax()
        newTax.setDataChangedListener(lineTaxListener)
        if (taxes == null)
            taxes = ArrayList()
        taxes!!.add(newTax)
        return newTax
    }

    /**
     * An existing modifier gets this line's listener in place of any earlier one, so a previous
     * owner stops hearing about its changes. The same object can be added twice, since duplicates
     * are not checked.
     */
    fun addModifier(modifier: DeliveryNoteLineModifier): DeliveryNoteLineModifier {
        modifier.setDataChangedListener(lineModifierListener)
        if (modifiers == null)
            modifiers = ArrayList()
        modifiers!!.add(modifier)
        return modifier
    }

    /**
     * Takes over the supplement's listener in the same way and appends without checking for
     * duplicates.
     */
    fun addSupplement(supplement: DeliveryNoteLineSupplement): DeliveryNoteLineSupplement {
        supplement.setDataChangedListener(lineSupplementListener)
        if (supplements == null)
            supplements = ArrayList()
        supplements!!.add(supplement)
        return supplement
    }

    /**
     * Takes over the tax's listener and appends it. A tax code already present is not replaced.
     */
    fun addTax(tax: DeliveryNoteLineTax): DeliveryNoteLineTax {
        tax.setDataChangedListener(lineTaxListener)
        if (taxes == null)
            taxes = ArrayList()
        taxes!!.add(tax)
        return tax
    }

    /**
     * constructor vacío con los Listeners Inicializados...
     */
    init {
        // Init runs after the property initializers, so these assignments replace the declared
        // lists. The list properties have no custom setters, so nothing is notified.
        supplements = ArrayList()
        modifiers = ArrayList()
        taxes = ArrayList()

        // The non-null listener properties have no initializer, so they must be assigned here.
        // Each forwards to the outer element's dataChanged rather than firing directly, so the
        // lock is respected.
        lineSupplementListener = object: DeliveryNoteLineSupplement.IDataChangedCallback {
             override fun dataChanged(self: DeliveryNoteLineSupplement) {
                 this@DeliveryNoteLineElement.dataChanged()
             }
         }

        lineModifierListener = object: DeliveryNoteLineModifier.IDataChangedCallback {
             override fun dataChanged(self: DeliveryNoteLineModifier) {
                 this@DeliveryNoteLineElement.dataChanged()
             }
         }
         lineTaxListener = object: DeliveryNoteLineTax.IDataChangedCallback {
             override fun dataChanged(self: DeliveryNoteLineTax) {
                 this@DeliveryNoteLineElement.dataChanged()
             }
         }
    }

    /**
     * Crear una línea de albarán desde un sdTicketLine.
     */
    companion object {
        /**
         * The new element has no callback yet, so the notifying setters below fire nothing during
         * the copy.
         */
        fun setFromLegacyTicketLineElement(legacyTicketLineElement: sdTicketLine): DeliveryNoteLineElement {
            val newElement = DeliveryNoteLineElement()

            // The legacy line number is converted with toInt, so any fractional part is dropped.
            newElement.line = legacyTicketLineElement.linea.toInt()

            newElement.status = legacyTicketLineElement.estado

            newElement.creationDateTime = legacyTicketLineElement.fechaCreacion
            // The modification date and user are copied from the creation values, because the
            // legacy line has no separate modification fields in this mapping.
            newElement.modificationDateTime = legacyTicketLineElement.fechaCreacion
            newElement.cancellationDateTime = legacyTicketLineElement.fechaDescarte

            newElement.creationUserCode = legacyTicketLineElement.usuarioCreacion;
            newElement.modificationUserCode = legacyTicketLineElement.usuarioCreacion;
            newElement.cancellationUserCode = legacyTicketLineElement.usuarioDescarte

            newElement.productCode = legacyTicketLineElement.codigoArticulo
            newElement.productName = legacyTicketLineElement.nombreArticulo
            newElement.productPrintName = legacyTicketLineElement.nombre
            newElement.productUnitCode = legacyTicketLineElement.unidadCodigo
            newElement.productUnitValue = legacyTicketLineElement.unidadValor.toDouble()
            newElement.productPrice = legacyTicketLineElement.importeArticulo.toDouble()
            newElement.productBasePrice = legacyTicketLineElement.ImporteArticuloBase.toDouble()

            newElement.units = legacyTicketLineElement.unidades.toDouble()

            newElement.totalAmount = legacyTicketLineElement.importeTotal.toDouble()
            newElement.totalBaseAmount = legacyTicketLineElement.ImporteTotalBase.toDouble()

            newElement.discountPercentage = legacyTicketLineElement.porcentajeDescuento.toDouble()
            // Only the exact string "S" marks an invitation. "N", null or any other value maps to
            // false.
            newElement.invitation = legacyTicketLineElement.invitacion == "S"

            newElement.priceLevel = legacyTicketLineElement.tarifa
            newElement.productPackElementGroupCode = legacyTicketLineElement.grupoPack
            newElement.productPackElementGroupName = legacyTicketLineElement.grupoPackNombre
            newElement.productPackElementPriceModification = legacyTicketLineElement.afectaImporte

            newElement.kitchenText = legacyTicketLineElement.textoCocina
            newElement.kitchenOrderCode = legacyTicketLineElement.orderCocina
            newElement.kitchenSentUnits = legacyTicketLineElement.unidadesCocina.toDouble()
            newElement.kdsLineIdentifier = legacyTicketLineElement.lineaId

            newElement.taxesAdded = legacyTicketLineElement.isSinIva
            newElement.infoExtra = legacyTicketLineElement.infoExtra
            // The legacy line supplies no business source, so this field always starts as null.
            newElement.businessSource = null
            newElement.fiscalIdentifier = legacyTicketLineElement.idFiscal
        
            // Each child list is cleared before it is refilled, so the result holds only the
            // converted legacy children.
            newElement.clearSupplements()

            for (oneSupplement in legacyTicketLineElement.suplementos.orEmpty()) {
                // Converted supplements go through addSupplement, so they get this line's listener
                // like any other child.
                newElement.addSupplement(DeliveryNoteLineSupplement.setFromLegacyTicketLineSupplement(oneSupplement))
            }

            newElement.clearModifiers()

            for (oneModifier in legacyTicketLineElement.modificadores.orEmpty()) {
                newElement.addModifier(
                    DeliveryNoteLineModifier.setFromLegacyTicketLineModifier(
                        oneModifier
                    )
                )
            }

            newElement.clearTaxes()

            for (oneTax in legacyTicketLineElement.impuestos.orEmpty()) {
                // Tax conversion is given both the parent legacy line and the tax entry.
                newElement.addTax(
                    DeliveryNoteLineTax.setFromLegacyTicketLineTax(
                        legacyTicketLineElement,
                        oneTax
                    )
                )
            }

            return newElement
        }
    }

    /**
     * Generar una línea de ticket
     */
    fun getLegacyTicketLineElement(ticket: sdTicket, belongsTo: Int): sdTicketLine {
            // The target line comes from ticket.AddLineaTicket and is then filled field by field.
            // The returned object is that same line.
            val legacyTicketLineElement = ticket.AddLineaTicket()

            legacyTicketLineElement.setLinea(line)
            legacyTicketLineElement.setEstado(status)
            // Modification date and user, businessSource and productPicture are not written back,
            // so a round trip through the legacy line loses them.
            legacyTicketLineElement.setFechaCreacion(creationDateTime)
            legacyTicketLineElement.setFechaDescarte(cancellationDateTime)
            legacyTicketLineElement.setUsuarioCreacion(creationUserCode)
            legacyTicketLineElement.setUsuarioDescarte(cancellationUserCode)
            legacyTicketLineElement.setCodigoArticulo(productCode)
            legacyTicketLineElement.setNombreArticulo(productName)
            legacyTicketLineElement.setNombre(productPrintName)
            legacyTicketLineElement.setUnidadCodigo(productUnitCode)
            legacyTicketLineElement.setUnidadValor(productUnitValue)
            legacyTicketLineElement.setImporteArticulo(productPrice)
            legacyTicketLineElement.ImporteArticuloBase = productBasePrice
            legacyTicketLineElement.setUnidades(units)
            // The type is always set to "3", whatever this element holds.
            legacyTicketLineElement.setTipo("3")
            legacyTicketLineElement.setImporteTotal(totalAmount)
            legacyTicketLineElement.ImporteTotalBase = totalBaseAmount
            legacyTicketLineElement.porcentajeDescuento = discountPercentage
            // Writes "S" or "N", the two values the companion maps back to true and false.
            if (invitation)
                legacyTicketLineElement.invitacion = "S"
            else
                legacyTicketLineElement.invitacion = "N"
            legacyTicketLineElement.tarifa = priceLevel
            legacyTicketLineElement.grupoPack = productPackElementGroupCode
            legacyTicketLineElement.grupoPackNombre = productPackElementGroupName
            legacyTicketLineElement.afectaImporte = productPackElementPriceModification
            legacyTicketLineElement.textoCocina = kitchenText
            legacyTicketLineElement.orderCocina = kitchenOrderCode
            legacyTicketLineElement.unidadesCocina = kitchenSentUnits
            legacyTicketLineElement.lineaId = kdsLineIdentifier
            legacyTicketLineElement.isSinIva = taxesAdded
            legacyTicketLineElement.infoExtra = infoExtra;
            legacyTicketLineElement.idFiscal = fiscalIdentifier;
            // belongsTo is passed straight through from the caller, with no check against the
            // ticket.
            legacyTicketLineElement.perteneceA = belongsTo;
            // Incluir suplementos
            if (legacyTicketLineElement.suplementos == null)
                // The list is created if missing and then emptied, so children are written onto an
                // empty list even if the line already held entries.
                legacyTicketLineElement.suplementos = ArrayList()
            legacyTicketLineElement.suplementos.clear()
            if (supplements != null) {
                for (oneSupplement in supplements!!) {
                    // Each supplement receives the legacy line. Its return value is not used here.
                    oneSupplement.getLegacyTicketLineSupplement(legacyTicketLineElement)
                }
            }

            // Incluir Modificadores
            if (legacyTicketLineElement.modificadores == null) {
                // Same create-then-clear step for modifiers before each one is handed the legacy
                // line.
                legacyTicketLineElement.modificadores = ArrayList<sdTicketLineModifier>()
            }
            legacyTicketLineElement.modificadores.clear()


            if (modifiers != null) {
                for (oneModifier in modifiers!!) {
                    oneModifier.getLegacyTicketLineModifier(legacyTicketLineElement)
                }
            }
            // Incluir Impuestos
            if (legacyTicketLineElement.impuestos == null)
                // Same create-then-clear step for taxes. A null tax list on this element leaves
                // the legacy list empty.
                legacyTicketLineElement.impuestos = ArrayList<sdTicketLineTax>()
            legacyTicketLineElement.impuestos.clear()

            if (taxes != null) {
                for (oneTax in taxes!!) {
                    oneTax.getLegacyTicketLineTax(legacyTicketLineElement)
                }
            }


            return legacyTicketLineElement
        }

    /**
     * Funciones para el bloqueo de Transacciones
     *
     */
    fun beginTransaction() {
        // Call before a batch of setter or child edits so that none of them notify.
        locked = true
    }

    /**
     * By default it just unlocks. With DoSave true it then sends exactly one dataChanged, and only
     * if a callback is set.
     */
    fun endTransaction(DoSave: Boolean = false) {
        locked = false
        if (DoSave) dataChanged()
    }

    /**
     * Borrar por CodigoArticulo
     *
     * @param productCode
     */
    fun deleteSupplementByProductCode(productCode: String) {
        // Only the first supplement with that product code is removed. The list is re-sorted
        // afterwards, and no change event is raised.
        val linea: DeliveryNoteLineSupplement? = getSupplementByProductCode(productCode)
        if (linea != null) {
            supplements!!.remove(linea)
            sortSupplements()
        }
    }

    /**
     * Ordenar
     */
    private fun sortSupplements() {
        if (supplements != null) {
            // Sorting relies on the children's own natural ordering. A null list is skipped.
            supplements!!.sort()
        }
    }

    /**
     * Borrar por código de modificador
     *
     * @param modifierCode
     */
    fun deleteModifierByModifierCode(modifierCode: String) {
        // Removes only the first modifier with that code, then re-sorts without notifying.
        val linea: DeliveryNoteLineModifier? = getModifierByModifierCode(modifierCode)
        if (linea != null) {
            modifiers!!.remove(linea)
            sortModifiers()
        }
    }

    /**
     * Ordenar
     */
    private fun sortModifiers() {
        if (modifiers != null) {
            modifiers!!.sort()
        }
    }

    /**
     * Borrar por CodigoImpuesto
     *
     * @param taxCode
     */
    fun deleteTaxByTaxCode(taxCode: String) {
        // Removes only the first tax with that code, then re-sorts without notifying.
        val linea: DeliveryNoteLineTax? = getTaxByTaxCode(taxCode)
        if (linea != null) {
            taxes!!.remove(linea)
            sortTaxes()
        }
    }

    /**
     * Ordenar
     */
    private fun sortTaxes() {
        if (taxes != null) {
            taxes!!.sort()
        }
    }

    /**
     * Emptying a list raises no change event, and a null list stays null.
     */
    fun clearSupplements() {
        if (supplements != null) {
            supplements!!.clear()
        }
    }

    /**
     * Empties the taxes without notifying and without detaching the removed children's listeners.
     */
    fun clearTaxes() {
        if (taxes != null) {
            taxes!!.clear()
        }
    }

    /**
     * Empties the modifiers in the same way, so removed modifiers keep forwarding their changes to
     * this line.
     */
    fun clearModifiers() {
        if (modifiers != null) {
            modifiers!!.clear()
        }
    }
}
