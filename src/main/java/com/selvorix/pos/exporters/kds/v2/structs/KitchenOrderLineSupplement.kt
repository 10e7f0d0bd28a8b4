/*
 * Holds one supplement of a kitchen order line: status, creation and cancellation stamps, product
 * and units, and converts it to and from the legacy ticket line type. Most setters store the value
 * and then notify one registered listener. They stay silent between beginTransaction and
 * endTransaction, which can send one catch-up notification. setFromLegacyTicketLineSupplement
 * builds an instance from a legacy line, looking the product name up through cTicket.
 * getLegacyTicketLineSupplement appends a new supplement to a ticket line and copies fields onto
 * it. Instances sort by line number.
 */
package com.selvorix.pos.exporters.kds.v2.structs

import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicketLine

import java.util.ArrayList

class KitchenOrderLineSupplement : Comparable<KitchenOrderLineSupplement> {
    @Transient
    var kitchenOrderReference: KitchenOrder? = null

    var line: Int = 0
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
    /**
     * Plain transient field with no setter hook: changing it never notifies, and neither
     * conversion copies it.
     */
    @Transient
    var productPicture: ByteArray? = null
    var units: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var kitchenText: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * This field and the next have no setter hook, so assigning them fires no notification even
     * when unlocked.
     */
    var kitchenOrderCode: String? = null
    var kdsLineIdentifier: String? = null

    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    @Transient
    private var locked = false

    interface IDataChangedCallback {
        fun dataChanged(lineSupplement: KitchenOrderLineSupplement)
    }

    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    /**
     * A single call clears the lock whatever the number of beginTransaction calls. Pass refresh
     * true to send one notification for values set while locked.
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
     * Gets a new supplement line from ticketLine.AddSuplementoLinea, fills it from this object and
     * returns it.
     */
    fun getLegacyTicketLineSupplement(ticketLine: sdTicketLine): sdTicketLine {
        return ticketLine.AddSuplementoLinea().apply {
            // The label makes the value come from this supplement rather than from any member of
            // the same name on the apply receiver.
            setLinea(this@KitchenOrderLineSupplement.line)
            estado = status
            fechaCreacion = creationDateTime
            fechaDescarte = cancellationDateTime
            usuarioCreacion = creationUserCode
            usuarioDescarte = cancellationUserCode
            codigoArticulo = productCode
            nombreArticulo = productName
            setUnidades(units)
            textoCocina = kitchenText
            orderCocina = kitchenOrderCode
            lineaId = kdsLineIdentifier
            // A null tax list is replaced by an empty one, and an existing one is cleared. Either
            // way the returned line carries no tax entries.
            if (impuestos == null) impuestos = ArrayList()
            impuestos.clear()
        }
    }

    fun setDataChangedListener(listener: IDataChangedCallback?) {
        this.dataChangedCallback = listener
    }

    override fun compareTo(other: KitchenOrderLineSupplement): Int {
        return this.line - other.line
    }

    companion object {
        fun setFromLegacyTicketLineSupplement(legacyTicketLineSupplement: sdTicketLine): KitchenOrderLineSupplement {
            val result = KitchenOrderLineSupplement()
            result.line = legacyTicketLineSupplement.linea.toInt()
            result.status = legacyTicketLineSupplement.estado
            result.creationDateTime = legacyTicketLineSupplement.fechaCreacion
            result.modificationDateTime = legacyTicketLineSupplement.fechaCreacion
            result.cancellationDateTime = legacyTicketLineSupplement.fechaDescarte
            result.creationUserCode = legacyTicketLineSupplement.usuarioCreacion
            result.modificationUserCode = legacyTicketLineSupplement.usuarioCreacion
            result.cancellationUserCode = legacyTicketLineSupplement.usuarioDescarte
            result.productCode = legacyTicketLineSupplement.codigoArticulo
            result.productName = cTicket.GetNombreArticulo(legacyTicketLineSupplement.codigoArticulo)
            result.units = legacyTicketLineSupplement.unidades.toDouble()
            result.kitchenText = legacyTicketLineSupplement.textoCocina
            result.kitchenOrderCode = legacyTicketLineSupplement.orderCocina
            result.kdsLineIdentifier = legacyTicketLineSupplement.lineaId
            return result
        }
    }
}
