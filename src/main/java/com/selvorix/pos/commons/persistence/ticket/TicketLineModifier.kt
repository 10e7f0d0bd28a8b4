/*
 * Holds one modifier on a ticket line: its line number plus modifier and value codes and names,
 * convertible to and from sdTicketLineModifier. Every setter calls dataChanged, which passes the
 * instance to the IDataChangedCallback unless beginTransaction has set the lock. A caller editing
 * several fields can wrap them in beginTransaction and endTransaction(true) to get one
 * notification instead of one per field. Modifiers are ordered by line.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineModifier

class TicketLineModifier : Comparable<TicketLineModifier> {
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
    var ticketReference: Ticket? = null

    /**
     * A boolean, not a counter: one endTransaction unlocks no matter how many beginTransaction
     * calls came before.
     */
    @Transient
    private var locked: Boolean = false

    /**
     * Writes all five fields onto the object that ticketLine.AddModificadorLinea() returns and
     * returns that object.
     */
    fun getLegacyTicketLineModifier(ticketLine: sdTicketLine): sdTicketLineModifier {
        val legacyTicketLineModifier: sdTicketLineModifier = ticketLine.AddModificadorLinea()

        legacyTicketLineModifier.linea = line
        legacyTicketLineModifier.codigoModificador = modifierCode
        legacyTicketLineModifier.nombreModificador = modifierName
        legacyTicketLineModifier.codigoModificadorValor = modifierValueCode
        legacyTicketLineModifier.nombreModificadorValor = modifierValueName

        return legacyTicketLineModifier
    }

    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    /**
     * Calls back only when a listener is set. With none, changes go unreported.
     */
    private fun fireDataChangedEvent() {
        if (dataChangedCallback != null) dataChangedCallback!!.dataChanged(this)
    }

    fun beginTransaction() {
        locked = true
    }

    fun endTransaction(fireChangedEvent: Boolean = false) {
        locked = false
        if (fireChangedEvent) dataChanged()
    }

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    fun setDataChangedListener(onDataChangedCallback: IDataChangedCallback?) {
        dataChangedCallback = onDataChangedCallback
    }

    interface IDataChangedCallback {
        fun dataChanged(ticketLineModifier: TicketLineModifier)
    }

    companion object {

        /**
         * linea is converted with toInt(). The setters run while no listener is attached, so
         * nothing is notified.
         */
        fun setFromLegacyTicketLineModifier(legacyTicketLineModifier: sdTicketLineModifier): TicketLineModifier {
            val ticketLineModifier = TicketLineModifier()

            ticketLineModifier.line = legacyTicketLineModifier.linea.toInt()
            ticketLineModifier.modifierCode = legacyTicketLineModifier.codigoModificador
            ticketLineModifier.modifierName = legacyTicketLineModifier.nombreModificador
            ticketLineModifier.modifierValueCode = legacyTicketLineModifier.codigoModificadorValor
            ticketLineModifier.modifierValueName = legacyTicketLineModifier.nombreModificadorValor

            return ticketLineModifier
        }
    }

    override fun compareTo(other: TicketLineModifier): Int {
        return line - other.line
    }
}
