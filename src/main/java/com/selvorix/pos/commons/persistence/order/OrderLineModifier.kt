/*
 * Holds one modifier attached to an order line: a line number plus code, name, value code and
 * value name, and converts it to and from the legacy ticket-line modifier type. Setting the line
 * or any of the four strings notifies the one registered IDataChangedCallback. This does not
 * happen while a beginTransaction/endTransaction pair holds the lock. Instances compare by line
 * number, so sorted collections of modifiers follow line order.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineModifier

class OrderLineModifier : Comparable<OrderLineModifier>
{
    /**
     * Line is the only sort key used by compareTo, and changing it notifies the listener like the
     * string fields do.
     */
    var line: Int = 0
        set(value) {field = value; dataChanged();}

    /**
     * Marked transient, so Java-style field serialization skips it, and assigning it never fires a
     * change notification.
     */
    @Transient
    var orderReference: Order? = null

    @Transient
    private var locked = false

    var modifierCode: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var modifierName: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var modifierValueCode: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    var modifierValueName: String? = null
        get() = field
        set(value) {field = value; dataChanged();}

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    fun interface IDataChangedCallback{
        fun dataChanged (self: OrderLineModifier)
    }

    /**
     * Gate shared by all notifying setters and by endTransaction, so locking here is the only way
     * to batch changes.
     */
    private fun dataChanged(){
        if (!locked)
            fireDataChangedEvent()
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }
    fun beginTransaction(){
        locked = true
    }
    /**
     * Changes made while locked are not replayed. For example, after beginTransaction, setting the
     * code and the name and then calling endTransaction(true) calls the listener once instead of
     * twice, and endTransaction() calls it zero times.
     */
    fun endTransaction(forcedDataChanged: Boolean = false){
        locked = false
        if (forcedDataChanged)
            dataChanged()
    }
    /**
     * Asks the given legacy line to create a new modifier entry and copies the five fields into
     * it, so each call adds another entry to that line.
     */
    fun getLegacyTicketLineModifier(ticketLine: sdTicketLine): sdTicketLineModifier
    {
        val        _ret : sdTicketLineModifier?

        _ret = ticketLine.AddModificadorLinea()
        _ret.setLinea(line)
        _ret.setCodigoModificador(modifierCode)
        _ret.setNombreModificador(modifierName)
        _ret.setCodigoModificadorValor(modifierValueCode)
        _ret.setNombreModificadorValor(modifierValueName)

        return _ret
    }
    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?){
        this.dataChangedCallback = dataChangedCallback
    }

    override fun compareTo(other: OrderLineModifier): Int {
        return (line - other.line)
    }

    companion object{
        /**
         * Builds a fresh instance with no listener registered, so the notifying setters fire
         * nothing while the legacy values are copied in; the legacy line number is narrowed with
         * toInt.
         */
        fun setFromLegacyTicketLineModifier(legacyTicketLineModifier: sdTicketLineModifier): OrderLineModifier{
            val _tl = OrderLineModifier()

            with (legacyTicketLineModifier)
            {
                _tl.line = getLinea().toInt()
                _tl.modifierCode = getCodigoModificador()
                _tl.modifierName = getNombreModificador()
                _tl.modifierValueCode = getCodigoModificadorValor()
                _tl.modifierValueName = getNombreModificadorValor()
            }
            return _tl
        }
    }

}
