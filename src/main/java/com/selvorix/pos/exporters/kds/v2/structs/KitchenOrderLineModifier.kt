/*
 * Holds one modifier of a kitchen order line and converts it to and from the legacy ticket
 * modifier type. Each tracked property setter stores the value and then reports the change to the
 * single registered listener, unless beginTransaction has locked notifications until
 * endTransaction. setFromLegacyTicketLineModifier builds an instance from a legacy record, looking
 * names up through cTicket. getLegacyTicketLineModifier writes the fields back onto a new modifier
 * of a given ticket line. Instances sort by line number.
 */
package com.selvorix.pos.exporters.kds.v2.structs

import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineModifier

class KitchenOrderLineModifier : Comparable<KitchenOrderLineModifier> {
    /**
     * Back-reference to the owning order; it is marked transient, so serializers that honour the
     * flag skip it, and nothing in this class reads it.
     */
    @Transient
    var kitchenOrderReference: KitchenOrder? = null

    /**
     * Each setter below stores the new value before calling dataChanged, so a listener always sees
     * the updated state.
     */
    var line: Int = 0
        set(value) {
            field = value
            dataChanged()
        }
    var modifierCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modifierName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modifierValueCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modifierValueName: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    /**
     * While true, setters still store values but send no notification.
     */
    @Transient
    private var locked = false

    interface IDataChangedCallback {
        fun dataChanged(lineModifier: KitchenOrderLineModifier)
    }

    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    /**
     * The lock is a plain flag, not a counter, so a single call ends any number of nested
     * beginTransaction calls. With refresh true, one notification covers everything set while
     * locked: three setters between begin and end(true) give one callback instead of three. The
     * default false reports nothing.
     */
    fun endTransaction(refresh: Boolean = false) {
        locked = false
        if (refresh) dataChanged()
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    /**
     * Obtains a new modifier from ticketLine.AddModificadorLinea, copies all five fields onto it
     * and returns that object.
     */
    fun getLegacyTicketLineModifier(ticketLine: sdTicketLine): sdTicketLineModifier {
        return ticketLine.AddModificadorLinea().apply {
            setLinea(line)
            setCodigoModificador(modifierCode)
            setNombreModificador(modifierName)
            setCodigoModificadorValor(modifierValueCode)
            setNombreModificadorValor(modifierValueName)
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    fun setDataChangedListener(listener: IDataChangedCallback?) {
        this.dataChangedCallback = listener
    }

    override fun compareTo(other: KitchenOrderLineModifier): Int {
        return this.line - other.line
    }

    companion object {
        /**
         * The new instance has no listener yet, so these setters notify nobody. Both names come
         * from cTicket lookups by code rather than from the legacy record.
         */
        fun setFromLegacyTicketLineModifier(legacyTicketLineModifier: sdTicketLineModifier): KitchenOrderLineModifier {
            val result = KitchenOrderLineModifier()
            result.line = legacyTicketLineModifier.linea.toInt()
            result.modifierCode = legacyTicketLineModifier.codigoModificador
            result.modifierName = cTicket.GetNombreModificador(legacyTicketLineModifier.codigoModificador)
            result.modifierValueCode = legacyTicketLineModifier.codigoModificadorValor
            result.modifierValueName = cTicket.GetNombreModificadorValor(legacyTicketLineModifier.codigoModificador, legacyTicketLineModifier.codigoModificadorValor)
            return result
        }
    }
}
