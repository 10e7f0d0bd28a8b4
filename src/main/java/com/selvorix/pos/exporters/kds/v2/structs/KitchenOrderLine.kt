/*
 * Holds one kitchen order line for the KDS export, with its lists of supplements, modifiers,
 * elements and production groups, and converts it to and from the legacy sdTicketLine. Tracked
 * setters, and every child attached through an add method, route into dataChanged. dataChanged
 * calls the single registered IDataChangedCallback unless beginTransaction has locked the line.
 * setFromLegacyTicketLine builds a line from a legacy one, and getLegacyTicketLine writes one into
 * an sdTicket. Both copy supplements and modifiers through the children's own conversion methods,
 * and lines order by their line number.
 */
package com.selvorix.pos.exporters.kds.v2.structs

import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketLine
import com.google.gson.internal.LinkedTreeMap

import java.util.ArrayList

class KitchenOrderLine : Comparable<KitchenOrderLine> {
    companion object {
        /**
         * No callback is registered on the fresh object, so the setter calls below notify nobody.
         * Modification date and user are both filled from the creation values. The product name is
         * looked up through cTicket by product code.
         */
        fun setFromLegacyTicketLine(legacyTicketLine: sdTicketLine): KitchenOrderLine {
            val kol = KitchenOrderLine()

            kol.line = legacyTicketLine.getLinea().toInt()
            kol.status = legacyTicketLine.getEstado()
            kol.creationDateTime = legacyTicketLine.getFechaCreacion()
            kol.modificationDateTime = legacyTicketLine.getFechaCreacion()
            kol.cancellationDateTime = legacyTicketLine.getFechaDescarte()
            kol.creationUserCode = legacyTicketLine.getUsuarioCreacion()
            kol.modificationUserCode = legacyTicketLine.getUsuarioCreacion()
            kol.cancellationUserCode = legacyTicketLine.getUsuarioDescarte()
            kol.productCode = legacyTicketLine.getCodigoArticulo()
            kol.productName = cTicket.GetNombreArticulo(legacyTicketLine.getCodigoArticulo())
            kol.kind = legacyTicketLine.getTipo()
            kol.kitchenOrderCode = legacyTicketLine.getOrderCocina()
            kol.kitchenText = legacyTicketLine.getTextoCocina()
            kol.kdsLineIdentifier = legacyTicketLine.getLineaId()
            kol.clearSupplements()

            // A null supplement or modifier list on the legacy line counts as empty. Each
            // converted child is attached through addSupplement or addModifier so it gets this
            // line's listener.
            for (sdsup in legacyTicketLine.getSuplementos() ?: emptyList()) {
                kol.addSupplement(KitchenOrderLineSupplement.setFromLegacyTicketLineSupplement(sdsup))
            }
            kol.clearModifiers()

            for (sdmod in legacyTicketLine.getModificadores() ?: emptyList()) {
                kol.addModifier(KitchenOrderLineModifier.setFromLegacyTicketLineModifier(sdmod))
            }

            return kol
        }
    }

    interface IDataChangedCallback {
        fun dataChanged(line: KitchenOrderLine)
    }

    /**
     * Back reference to the owning order; it has no setter logic, so changing it fires no event.
     */
    @Transient var kitchenOrderReference : KitchenOrder? = null

    var kdsLineIdentifier: String? = null
    /**
     * This and the other fields with custom setters store the value and then notify. Fields
     * without a setter, such as deliveryStatus, time or the child lists, change silently.
     */
    var line: Int = 0
        set(value) {
            field = value
            dataChanged()
        }

    var kitchenOrderCode: String? = null

    var deliveryStatus: String? = null

    var preparationStatus: String? = null

    var kitchenText: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var status: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var creationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var modificationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var cancellationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var creationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }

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

    @Transient var productPicture: ByteArray? = null

    var nameMulti: LinkedTreeMap<String, String>? = null

    var time: Long? = null

    var startDate: String? = null

    var endDate: String? = null

    var timeControl: String? = null

    var kind: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var discardReason: String? = null

    var discardDate: String? = null

    var count: Long? = null

    var alert: String? = null

    var visible: String? = null

    var enabled: Boolean? = null

    var inputDate: String? = null

    /**
     * These lists start empty but may be assigned null. Every method here copes with null, and the
     * add methods create a new list when needed.
     */
    var productionGroups : ArrayList<KitchenOrderLineProductionGroup>? = arrayListOf()
    var supplements : ArrayList<KitchenOrderLineSupplement>? = arrayListOf()
    var modifiers : ArrayList<KitchenOrderLineModifier>? = arrayListOf()
    var elements : ArrayList<KitchenOrderLineElement>? = arrayListOf()


    @Transient private var dataChangedCallback: IDataChangedCallback? = null
    // While set, change notifications are suppressed (see beginTransaction/endTransaction)
    @Transient private var locked = false

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }
    /**
     * Each child listener forwards a child's change into dataChanged, so the same lock applies to
     * edits made on supplements, modifiers, elements or production groups. Only children attached
     * through an add method are wired to these listeners.
     */
    @Transient private var lineSupplementListener = object : KitchenOrderLineSupplement.IDataChangedCallback {
        override fun dataChanged(self: KitchenOrderLineSupplement) {
            dataChanged()
        }
    }
    @Transient private var lineModifierListener = object : KitchenOrderLineModifier.IDataChangedCallback {
        override fun dataChanged(self: KitchenOrderLineModifier) {
            dataChanged()
        }
    }
    @Transient private var lineElementListener = object : KitchenOrderLineElement.IDataChangedCallback {
        override fun dataChanged(self: KitchenOrderLineElement) {
            dataChanged()
        }
    }
    @Transient private var lineProductionGroupListener = object : KitchenOrderLineProductionGroup.IDataChangedCallback {
        override fun dataChanged(self: KitchenOrderLineProductionGroup) {
            dataChanged()
        }
    }

    /**
     * While locked is true the event is dropped, not queued.
     */
    private fun dataChanged() {
        if (!locked)
            fireDataChangedEvent()
    }

    override fun compareTo(other: KitchenOrderLine): Int {
        return (line - other.line)
    }

    /**
     * The clear methods empty a list in place and fire no event; on a null list they do nothing.
     */
    fun clearProductionGroups() {
        productionGroups?.clear()
    }
    fun clearSupplements() {
        supplements?.clear()
    }
    fun clearModifiers() {
        modifiers?.clear()
    }
    fun clearElements() {
        elements?.clear()
    }

    private fun sortSupplements() {
        supplements?.sort()
    }
    private fun sortModifiers() {
        modifiers?.sort()
    }
    private fun sortElements() {
        elements?.sort()
    }

    /**
     * Creates a blank supplement, attaches this line's listener and appends it. The caller fills
     * it in through the returned object.
     */
    fun addSupplement() : KitchenOrderLineSupplement {
        val supp = KitchenOrderLineSupplement()
        supp.setDataChangedListener(lineSupplementListener)
        if (supplements==null)
            supplements = arrayListOf()

        supplements!!.add(supp)

        return supp
    }

    fun addModifier() : KitchenOrderLineModifier {
        val mod = KitchenOrderLineModifier()
        mod.setDataChangedListener(lineModifierListener)
        if (modifiers==null)
            modifiers = arrayListOf()

        modifiers!!.add(mod)

        return mod
    }

    fun addElement() : KitchenOrderLineElement {
        val ele = KitchenOrderLineElement()
        ele.setDataChangedListener(lineElementListener)
        if (elements==null)
            elements = arrayListOf()

        elements!!.add(ele)

        return ele
    }

    fun addProductionGroup() : KitchenOrderLineProductionGroup {
        val pd = KitchenOrderLineProductionGroup()
        pd.setDataChangedListener(lineProductionGroupListener)
        if (productionGroups==null)
            productionGroups = arrayListOf()

        productionGroups!!.add(pd)

        return pd
    }

    /**
     * Attaches this line's listener to a supplement built elsewhere and appends that same object,
     * which is also returned.
     */
    fun addSupplement(kolSupplement: KitchenOrderLineSupplement) : KitchenOrderLineSupplement {
        kolSupplement.setDataChangedListener(lineSupplementListener)
        if (supplements==null)
            supplements = arrayListOf()

        supplements!!.add(kolSupplement)

        return kolSupplement
    }

    fun addModifier(kolModifier : KitchenOrderLineModifier) : KitchenOrderLineModifier {
        kolModifier.setDataChangedListener(lineModifierListener)
        if (modifiers==null)
            modifiers = arrayListOf()

        modifiers!!.add(kolModifier)

        return kolModifier
    }
    fun addElement(kolElement : KitchenOrderLineElement) : KitchenOrderLineElement {
        kolElement.setDataChangedListener(lineElementListener)
        if (elements==null)
            elements = arrayListOf()

        elements!!.add(kolElement)
        return kolElement
    }

    /**
     * This overload takes a production group and appends it to productionGroups with the
     * production group listener.
     */
    fun addModifier(kolPdDetail : KitchenOrderLineProductionGroup) : KitchenOrderLineProductionGroup {
        kolPdDetail.setDataChangedListener(lineProductionGroupListener)
        if (productionGroups==null)
            productionGroups = arrayListOf()

        productionGroups!!.add(kolPdDetail)

        return kolPdDetail
    }

    /**
     * Both lookups return the first child whose code equals the argument. They return null when
     * nothing matches or the list is null.
     */
    fun getModifierByModifierCode(modifierCode: String) : KitchenOrderLineModifier? {
        return modifiers?.firstOrNull { m -> m.modifierCode == modifierCode }
    }
    fun getSupplementByProductCode(productCode: String) : KitchenOrderLineSupplement? {
        return supplements?.firstOrNull { m -> m.productCode == productCode }
    }

    /**
     * Only the first match is removed, so other entries with the same code stay. The list is then
     * re-sorted by the children's natural order, and no change event is fired.
     */
    fun deleteSupplementByProductCode(productCode: String) {
        val foundRow = getSupplementByProductCode(productCode)
        if (foundRow!=null) {
            supplements!!.remove(foundRow)
            sortSupplements()
        }
    }

    fun deleteModifierByModifierCode(modifierCode : String) {
        val foundMod = getModifierByModifierCode(modifierCode)
        if (foundMod!=null) {
            modifiers!!.remove(foundMod)
            sortModifiers()
        }
    }

    /**
     * Only one callback is held: a new call replaces the previous one, and passing null stops
     * notifications.
     */
    fun setDataChangedListener(listener: IDataChangedCallback?) {
        dataChangedCallback = listener
    }

    /**
     * The lock is a single flag, not a counter. Nested beginTransaction calls are all undone by
     * the first endTransaction.
     */
    fun beginTransaction() {
        locked = true
    }

    /**
     * With simpleLocked true, one event fires after unlocking to cover everything changed in
     * between. With the default false, those changes are never reported.
     */
    fun endTransaction(simpleLocked: Boolean = false) {
        locked = false
        if (simpleLocked) {
            dataChanged()
        }
    }

    /**
     * Obtains a new line from ticket.AddLineaTicket and copies this line's values into it.
     */
    fun getLegacyTicketLine(ticket: sdTicket): sdTicketLine {
        val ticketLine = ticket.AddLineaTicket()

        // Only the creation and discard stamps are written, so the modification fields and the
        // production groups and elements do not reach the legacy line.
        ticketLine.setLinea(line)

        ticketLine.setEstado(status)

        ticketLine.setFechaCreacion(creationDateTime)
        ticketLine.setFechaDescarte(cancellationDateTime)
        ticketLine.setUsuarioCreacion(creationUserCode)
        ticketLine.setUsuarioDescarte(cancellationUserCode)
        ticketLine.setCodigoArticulo(productCode)
        ticketLine.setNombreArticulo(productName)
        ticketLine.setTipo(kind)
        ticketLine.setTextoCocina(kitchenText)
        ticketLine.setOrderCocina(kitchenOrderCode)
        ticketLine.setLineaId(kdsLineIdentifier)
        // Gestion de productos suplementarios
        if (ticketLine.getSuplementos() == null)
            ticketLine.setSuplementos(arrayListOf())
        else
            ticketLine.getSuplementos()!!.clear()

        // The legacy supplement list is now non-null and empty, so only this line's supplements,
        // each handed the legacy line, end up in it.
        supplements?.forEach { sup -> sup.getLegacyTicketLineSupplement(ticketLine) }

        // Gestion de modificadores
        if (ticketLine.getModificadores() == null)
            ticketLine.setModificadores(arrayListOf())
        else
            ticketLine.getModificadores()!!.clear()

        // Same pattern as the supplements: the modifier list was just emptied, so it ends up
        // holding only this line's modifiers.
        modifiers?.forEach { mod -> mod.getLegacyTicketLineModifier(ticketLine) }

        // The tax list is created or emptied, and nothing is added to it here.
        if (ticketLine.getImpuestos() == null)
            ticketLine.setImpuestos(arrayListOf())
        else
            ticketLine.getImpuestos()!!.clear()

        return ticketLine
    }
}
