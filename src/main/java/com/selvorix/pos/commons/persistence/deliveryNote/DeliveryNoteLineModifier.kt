/*
 * Holds one modifier applied to a delivery note line: the line number, the modifier's code and
 * name, and the chosen value's code and name. Each property write notifies an optional listener
 * unless a transaction opened with beginTransaction is still running. endTransaction clears the
 * lock and may send a single event. The object converts to a legacy ticket line modifier obtained
 * from a given ticket line, and back through the companion factory, copying all five fields each
 * way; instances order by line number.
 */
package com.selvorix.pos.commons.persistence.deliveryNote

import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineModifier

class DeliveryNoteLineModifier : Comparable<DeliveryNoteLineModifier> {

    interface IDataChangedCallback {
        fun dataChanged(deliveryNoteLineModifier: DeliveryNoteLineModifier)
    }

    @Transient
    var deliveryNoteReference: DeliveryNote? = null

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
    private var locked = false

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    private fun dataChanged() {
        if (!locked) {
            fireDataChangedEvent()
        }
    }

    /**
     * The lock is cleared first because dataChanged checks it. Passing true sends one event after
     * a batch of writes, while false leaves those writes unreported.
     */
    fun endTransaction(fireDataChangedEvent: Boolean = false) {
        locked = false
        if (fireDataChangedEvent) dataChanged()
    }

    private fun fireDataChangedEvent() {
        if (dataChangedCallback != null) dataChangedCallback!!.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun getLegacyTicketLineModifier(ticketLine: sdTicketLine): sdTicketLineModifier {
        // The target object comes from ticketLine, not from a constructor. The five setters below
        // then copy this object's fields onto it.
        val legacyTicketLineModifier = ticketLine.AddModificadorLinea()

        legacyTicketLineModifier.setLinea(line)
        legacyTicketLineModifier.setCodigoModificador(modifierCode)
        legacyTicketLineModifier.setNombreModificador(modifierName)
        legacyTicketLineModifier.setCodigoModificadorValor(modifierValueCode)
        legacyTicketLineModifier.setNombreModificadorValor(modifierValueName)

        return legacyTicketLineModifier
    }

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    override fun compareTo(other: DeliveryNoteLineModifier): Int {
        return line - other.line
    }

    companion object {
        fun setFromLegacyTicketLineModifier(legacyTicketLineModifier: sdTicketLineModifier): DeliveryNoteLineModifier {
            val deliveryNoteLineModifier = DeliveryNoteLineModifier()

            deliveryNoteLineModifier.line = legacyTicketLineModifier.getLinea().toInt()
            deliveryNoteLineModifier.modifierCode = legacyTicketLineModifier.getCodigoModificador()
            deliveryNoteLineModifier.modifierName = legacyTicketLineModifier.getNombreModificador()
            deliveryNoteLineModifier.modifierValueCode = legacyTicketLineModifier.getCodigoModificadorValor()
            deliveryNoteLineModifier.modifierValueName = legacyTicketLineModifier.getNombreModificadorValor()

            return deliveryNoteLineModifier
        }
    }
}
