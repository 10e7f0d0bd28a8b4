package com.selvorix.pos.exporters.kds.v2.structs

import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineModifier
import com.google.gson.internal.LinkedTreeMap

class KitchenOrderLineElement : Comparable<KitchenOrderLineElement> {
    var kdsLineIdentifier: String? = null
    var kitchenOrderCode: String? = null
    var productionGroups: ArrayList<KitchenOrderLineProductionGroup>? = ArrayList<KitchenOrderLineProductionGroup>()
    var count: Long? = null
    var alert: String? = null
    var timeControl: String? = null
    var time: Long? = null
    var deliveryStatus: String? = null
    var preparationStatus: String? = null

    var modificationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var modificationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var line = 0
        set(value) {
            field = value
            dataChanged()
        }
    var enabled: Boolean? = null
    var status: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    @Transient
    var kitchenOrderReference: KitchenOrder? = null
    var creationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var cancellationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var cancellationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var inputDate: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var discardDate: String? = null
    var discardReason: String? = null
    var productCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var productName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var kitchenText: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var nameMulti: LinkedTreeMap<String?, String?>? = null
    var supplements: ArrayList<KitchenOrderLineSupplement>? = ArrayList<KitchenOrderLineSupplement>()
    var modifiers: ArrayList<KitchenOrderLineModifier>? = ArrayList<KitchenOrderLineModifier>()
    var kind: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    @Transient
    var productPicture: ByteArray? = null
    var visible: String? = null
    var creationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    //region Eventos para dentro del objeto KitchenOrderElement
    interface IDataChangedCallback{
        fun dataChanged(self: KitchenOrderLineElement)
    }
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    fun setDataChangedListener(p_listener: IDataChangedCallback?) {
        this.dataChangedCallback = p_listener
    }
    private fun fireDataChangedEvent() {
        if (dataChangedCallback != null) dataChangedCallback!!.dataChanged(this)
    }
    // Solo notifica si no hay una transacción en curso
    private fun dataChanged() {
        if (!locked) {
            fireDataChangedEvent()
        }
    }
    //endregion

    override fun compareTo(other: KitchenOrderLineElement): Int {
        // Ordering by line number. Subtraction can overflow for line values of opposite sign far
        // apart; it only stays correct while the difference fits in an Int.
        return this.line - other.line
    }

    //region Ordenación (interno)
    private fun sortSupplements() {
        if (supplements != null) supplements!!.sort()
    }

    private fun sortModifiers() {
        if (modifiers != null) modifiers!!.sort()
    }
    //endregion

    //region Locking de transacción (interno)
    @Transient
    private var locked = false
    /**
     * Not reentrant: a nested begin/end pair unlocks at the first endTransaction, and later edits
     * in the outer transaction fire events again.
     */
    fun beginTransaction() {
        locked = true
    }

    /**
     * Unlocks before notifying so the dataChanged call below is not swallowed by the lock. With
     * pUpdate false, any edits made inside the transaction are never reported.
     */
    fun endTransaction(pUpdate: Boolean = false) {
        locked = false
        if (pUpdate) dataChanged()
    }
    //endregion

    //region Modificadores/Suplementos (Listeners)
    @Transient
    private val lineSupplementListener: KitchenOrderLineSupplement.IDataChangedCallback =
        object : KitchenOrderLineSupplement.IDataChangedCallback {
            override fun dataChanged(self: KitchenOrderLineSupplement) {
                this@KitchenOrderLineElement.dataChanged()
            }
        }
    @Transient
    private val lineModifierListener: KitchenOrderLineModifier.IDataChangedCallback =
        object : KitchenOrderLineModifier.IDataChangedCallback {
            override fun dataChanged(self: KitchenOrderLineModifier) {
                this@KitchenOrderLineElement.dataChanged()
            }
        }
    //endregion

    //region Adición/Eliminación de suplementos/modificadores
    /**
     * Crea un nuevo suplemento vacío, lo añade a la línea y lo devuelve.
     * @return Referencia al suplemento creado y añadido.
     */
    fun addSupplement(): KitchenOrderLineSupplement {
        // The listener is attached before the element is added; an empty supplement is returned so
        // the caller fills it in, and each setter call there notifies this line.
        val lSupplement = KitchenOrderLineSupplement()
        lSupplement.setDataChangedListener(lineSupplementListener)
        if (supplements == null) supplements = ArrayList<KitchenOrderLineSupplement>()
        supplements!!.add(lSupplement)
        return lSupplement
    }

    /**
     * Añade un suplemento existente a la línea.
     * @param supplement Suplemento a añadir.
     * @return Referencia al suplemento añadido.
     */
    fun addSupplement(supplement: KitchenOrderLineSupplement): KitchenOrderLineSupplement {
        // Replaces whatever listener the supplement had, so a supplement moved from another line
        // stops notifying that line. Adding does not itself fire a change event, and duplicates
        // are not rejected.
        supplement.setDataChangedListener(lineSupplementListener)
        if (supplements == null) supplements = ArrayList<KitchenOrderLineSupplement>()
        supplements!!.add(supplement)
        return supplement
    }

    /**
     * Crea un nuevo modificador vacío, lo añade a la línea y lo devuelve.
     * @return Referencia al modificador creado y añadido.
     */
    fun addModifier(): KitchenOrderLineModifier {
        val lModifier = KitchenOrderLineModifier()
        lModifier.setDataChangedListener(lineModifierListener)
        if (modifiers == null) modifiers = ArrayList<KitchenOrderLineModifier>()
        modifiers!!.add(lModifier)
        return lModifier
    }

    /**
     * Añade un modificador existente a la línea.
     * @param modifier Modificador a añadir.
     * @return Referencia al modificador añadido.
     */
    fun addModifier(modifier: KitchenOrderLineModifier): KitchenOrderLineModifier {
        modifier.setDataChangedListener(lineModifierListener)
        if (modifiers == null) modifiers = ArrayList<KitchenOrderLineModifier>()
        modifiers!!.add(modifier)
        return modifier
    }

    /**
     * Borra un modificador existente mediante su código.
     * @param modifierCode Código de modificador a borrar.
     */
    fun deleteModifierByModifierCode(modifierCode: String) {
        // Comprueba si el modificador existe
        val lModifier: KitchenOrderLineModifier? = getModifierByModifierCode(modifierCode)
        if (lModifier != null) {
            // Elimina el modificador y reordena la lista
            modifiers!!.remove(lModifier)
            sortModifiers()
        }
    }

    /**
     * Borra un suplemento existente mediante su código de producto.
     * @param productCode Código de producto de suplemento a borrar.
     */
    fun deleteSupplementByProductCode(productCode: String) {
        // Comprueba si el suplemento existe
        val lSupplement: KitchenOrderLineSupplement? = getSupplementByProductCode(productCode)
        if (lSupplement != null) {
            // Elimina el suplemento y reordena la lista
            supplements!!.remove(lSupplement)
            sortSupplements()
        }
    }


    /**
     * Elimina todos los modificadores de la línea.
     */
    fun clearModifiers() {
        // Clearing fires no change event and leaves the removed modifiers' listeners pointing at
        // this line.
        if (modifiers != null) modifiers!!.clear()
    }

    /**
     * Elimina todos los suplementos de la línea.
     */
    fun clearSupplements() {
        if (supplements != null) supplements!!.clear()
    }

    //endregion

    //region Búsqueda de modificadores/suplementos
    /**
     * Obtiene un modificador mediante su código.
     * @param modifierCode Código de modificador a obtener.
     * @return Referencia al modificador obtenido si existe, null si no.
     */
    fun getModifierByModifierCode(modifierCode: String): KitchenOrderLineModifier? {
        // A null list is treated as empty, so lookups never throw. The first element whose code
        // matches wins when codes repeat.
        for (lModifier: KitchenOrderLineModifier in (modifiers ?: listOf())) {
            if (lModifier.modifierCode == modifierCode) return lModifier
        }
        return null
    }

    /**
     * Obtiene un suplemento mediante su código de producto.
     * @param productCode Código de producto de suplemento a obtener.
     * @return Referencia al suplemento obtenido si existe, null si no.
     */
    fun getSupplementByProductCode(productCode: String): KitchenOrderLineSupplement? {
        for (lSupplement: KitchenOrderLineSupplement in (supplements ?: listOf())) {
            if (lSupplement.productCode == productCode) return lSupplement
        }
        return null
    }
    //endregion

    //region Legacy
    fun getLegacyTicketLineElement(ticket: sdTicket, pOrder: Int): sdTicketLine {
        // The legacy line is created on and attached to the ticket by AddLineaTicket, so calling
        // this twice adds two lines. The type is always set to "3" and pOrder marks the line it
        // belongs to.
        val lTicketLine: sdTicketLine = ticket.AddLineaTicket()
        lTicketLine.setLinea(this.line)
        lTicketLine.setEstado(this.status)
        lTicketLine.setFechaCreacion(this.creationDateTime)
        lTicketLine.setFechaDescarte(this.cancellationDateTime)
        lTicketLine.setUsuarioCreacion(this.creationUserCode)
        lTicketLine.setUsuarioDescarte(this.cancellationUserCode)
        lTicketLine.setCodigoArticulo(this.productCode)
        lTicketLine.setNombreArticulo(this.productName)
        lTicketLine.setTipo("3")
        lTicketLine.setTextoCocina(this.kitchenText)
        lTicketLine.setOrderCocina(this.kitchenOrderCode)
        lTicketLine.setLineaId(this.kdsLineIdentifier)
        lTicketLine.setPerteneceA(pOrder)
        // Reset supplements (Clean previous ones)
        if (lTicketLine.getSuplementos() == null) lTicketLine.setSuplementos(ArrayList())
        lTicketLine.getSuplementos().clear()
        for (lSupplement: KitchenOrderLineSupplement in (this.supplements ?: listOf())) {
            lSupplement.getLegacyTicketLineSupplement(lTicketLine)
        }
        // Reset modifiers (Clean previous ones)
        if (lTicketLine.getModificadores() == null) lTicketLine.setModificadores(ArrayList<sdTicketLineModifier?>())
        lTicketLine.getModificadores().clear()
        for (lModifier: KitchenOrderLineModifier in (this.modifiers ?: listOf())) {
            lModifier.getLegacyTicketLineModifier(lTicketLine)
        }
        // Reset tax
        if (lTicketLine.getImpuestos() == null) lTicketLine.setImpuestos(ArrayList())
        lTicketLine.getImpuestos().clear()
        return lTicketLine
    }

    companion object {
        /**
         * Builds a line from a legacy ticket line. Setters fire dataChanged here but no listener
         * is attached yet, so nothing is notified.
         */
        fun setFromLegacyTicketLineElement(legacyTicketLineElement: sdTicketLine): KitchenOrderLineElement {
            val result = KitchenOrderLineElement()
            result.line = legacyTicketLineElement.getLinea().toInt()
            result.status = legacyTicketLineElement.getEstado()
            result.creationDateTime = legacyTicketLineElement.getFechaCreacion()
            // The legacy line has no modification date or user, so the creation values are reused
            // for both.
            result.modificationDateTime = legacyTicketLineElement.getFechaCreacion()
            result.cancellationDateTime = legacyTicketLineElement.getFechaDescarte()
            result.creationUserCode = legacyTicketLineElement.getUsuarioCreacion()
            result.modificationUserCode = legacyTicketLineElement.getUsuarioCreacion()
            result.cancellationUserCode = legacyTicketLineElement.getUsuarioDescarte()
            result.productCode = legacyTicketLineElement.getCodigoArticulo()
            // The name is looked up from the product code instead of copied from the legacy line,
            // so it reflects the current product name.
            result.productName = cTicket.GetNombreArticulo(legacyTicketLineElement.getCodigoArticulo())
            result.kitchenOrderCode = legacyTicketLineElement.getOrderCocina()
            result.kitchenText = legacyTicketLineElement.getTextoCocina()
            result.kdsLineIdentifier = legacyTicketLineElement.getLineaId()
            // Supplements are rebuilt through addSupplement so each one gets this line's change
            // listener; a null legacy list yields no supplements.
            result.clearSupplements()
            for (lLegacySupp: sdTicketLine in (legacyTicketLineElement.getSuplementos() ?: listOf())) {
                result.addSupplement(
                    KitchenOrderLineSupplement.setFromLegacyTicketLineSupplement(
                        lLegacySupp
                    )
                )
            }
            result.clearModifiers()
            for (lLegacyMod: sdTicketLineModifier in (legacyTicketLineElement.getModificadores() ?: listOf())) {
                result.addModifier(
                    KitchenOrderLineModifier.setFromLegacyTicketLineModifier(
                        lLegacyMod
                    )
                )
            }
            return result
        }
    }
    //endregion
}
