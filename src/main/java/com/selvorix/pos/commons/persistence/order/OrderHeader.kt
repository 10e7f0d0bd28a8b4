/*
 * Holds the header of an order as mutable properties and tells at most one registered listener
 * when one of them changes. Most setters store the value and then call dataChanged, which skips
 * the listener while a transaction is open. A caller can wrap many assignments in beginTransaction
 * and endTransaction(true) and get a single event. The legacyTicketHeader getter and the companion
 * setFromLegacyTicketHeader copy fields to and from sdTicketHeader. The @Transient fields keep the
 * order back-reference, the lock flag and the listener out of Gson output.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicketHeader
import com.google.gson.annotations.SerializedName

class OrderHeader {
    /**
     * Gson writes and reads this property under the key terminal; the other non-transient
     * properties use their field names, which here match the property names.
     */
    @SerializedName("terminal")
    var terminal: String? = null
        set(value) {
            // The value is stored before dataChanged runs, so a listener that reads this header
            // back sees the new value; the event fires even when the new value equals the old one.
            field = value
            dataChanged()
        }
    var orderNumber = 0
        set(value) {
            field = value
            dataChanged()
        }
    var status: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var orderKindCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var orderKindName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var serviceKindCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var serviceKindName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var areaCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var areaName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var tableCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var tableName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var priceLevelCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var priceLevelName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var storeIdentifier: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var orderDateTime: String? = null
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
    /**
     * paymentDateTime and the payment and tips user properties below have default setters, so
     * assigning them never reaches dataChanged and no listener hears of it, even outside a
     * transaction.
     */
    var paymentDateTime: String? = null
    var creationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var creationUserName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modificationUserCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modificationUserName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var paymentUserCode: String? = null
    var paymentUserName: String? = null
    var tipsUserCode: String? = null
    var tipsUserName: String? = null
    var customerCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerDocumentId: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerEmail: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerActivity: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var totalAmount = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxBase = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxesAmount = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var grossAmount = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var discountAmount = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * Starts true, so a header that never had this set maps to "S" in legacyTicketHeader.
     */
    var taxIncluded = true
        set(value) {
            field = value
            dataChanged()
        }
    var taxKind: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var guestsNumber = 0
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * kind, infoExtra and productionStatus also skip notification; of the three, only infoExtra is
     * copied by the legacy conversions.
     */
    var kind: String? = null
    var infoExtra: String? = null
    var productionStatus
            : String? = null

    /**
     * Transient, so neither Gson nor Java serialization writes it; after Gson builds a header
     * through the no-argument constructor, this back-reference stays null until something assigns
     * it.
     */
    @Transient
    var orderReference: Order? = null

    /**
     * Read only by dataChanged; because it is transient and starts as false, a freshly
     * deserialized header is never locked.
     */
    @Transient
    private var locked = false //True during block of changes update

    /**
     * Holds one listener only: setDataChangedListener replaces any earlier one, and passing null
     * turns notification off.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null

    //region Interface
    interface IDataChangedCallback {
        fun dataChanged(orderHeader: OrderHeader)
    }

    //endregion
    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    //region Events
    private fun dataChanged() {
        // Changes made while locked are dropped rather than queued; the only catch-up is the
        // single event that endTransaction(true) sends.
        if (!locked) fireDataChangedEvent()
    }

    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }

    //endregion
    //region Transaction handling methods
    fun beginTransaction() {
        // A flag, not a counter: after two beginTransaction calls the first endTransaction already
        // unlocks, so nested calls do not stack.
        locked = true
    }

    /**
     * Example: beginTransaction, then set status, tableCode and guestsNumber, then
     * endTransaction(true) gives the listener one call instead of three; endTransaction() with the
     * default false gives none, so the listener never hears of those three changes.
     */
    fun endTransaction(fireUpdate: Boolean = false) {
        locked = false
        // Runs after locked is cleared, since otherwise dataChanged would drop this event too.
        if (fireUpdate) dataChanged()
    }

    //endregion
    val legacyTicketHeader: sdTicketHeader
        get() {
            // Each read builds a new sdTicketHeader, so changes to the returned object do not flow
            // back into this header. orderKindName, serviceKindName, areaName, the modification
            // user, tipsUserName, kind and productionStatus are not copied.
            val ticketHeader = sdTicketHeader()
            ticketHeader.setCaja(terminal)
            ticketHeader.numticket = orderNumber
            ticketHeader.estado = status
            ticketHeader.setTipoTicket(orderKindCode)
            ticketHeader.setTipoServicio(serviceKindCode)
            ticketHeader.zona = areaCode
            ticketHeader.puesto = tableCode
            ticketHeader.puesto_Nombre = tableName
            ticketHeader.tarifa = priceLevelCode
            ticketHeader.tarifa_Nombre = priceLevelName
            ticketHeader.setIdLocal(storeIdentifier)
            ticketHeader.fechaTicket = orderDateTime
            ticketHeader.fechaCreacion = creationDateTime
            ticketHeader.fechaModificacion = modificationDateTime
            ticketHeader.fechaCobro = paymentDateTime
            ticketHeader.usuarioCreacion = creationUserCode
            ticketHeader.usuarioCreacion_Nombre = creationUserName
            ticketHeader.usuarioCobro = paymentUserCode
            ticketHeader.usuarioCobro_Nombre = paymentUserName
            ticketHeader.usuarioTips = tipsUserCode
            ticketHeader.setCliente(customerCode)
            ticketHeader.setCliente_Nombre(customerName)
            ticketHeader.setCliente_Dni(customerDocumentId)
            ticketHeader.setCliente_Email(customerEmail)
            ticketHeader.setCliente_Actividad(customerActivity)
            ticketHeader.setImporte(totalAmount)
            ticketHeader.baseImponible = taxBase
            ticketHeader.impuestos = taxesAmount
            ticketHeader.setImporte_Bruto(grossAmount)
            ticketHeader.setImporte_Descuentos(discountAmount)
            // taxIncluded true becomes "S" and false becomes "N"; setFromLegacyTicketHeader turns
            // "S" back into true.
            if (taxIncluded) ticketHeader.setImpuestoIncluido("S") else ticketHeader.setImpuestoIncluido("N")
            ticketHeader.tipoImpuesto = taxKind
            ticketHeader.comensales = guestsNumber
            ticketHeader.setInfoExtra(infoExtra)
            return ticketHeader
        }

    companion object {
        /**
         * Builds a new header from the legacy one. The instance has no listener yet, so each
         * setter's dataChanged finds a null callback and nothing fires; a listener set afterwards
         * only hears of later changes.
         */
        fun setFromLegacyTicketHeader(legacyTicketHeader: sdTicketHeader): OrderHeader {
            val orderHeader = OrderHeader()
            orderHeader.terminal = legacyTicketHeader.getCaja()
            orderHeader.orderNumber = legacyTicketHeader.getNumticket().toInt()
            orderHeader.status = legacyTicketHeader.getEstado()
            orderHeader.orderKindCode = legacyTicketHeader.getTipoTicket()
            orderHeader.serviceKindCode = legacyTicketHeader.getTipoServicio()
            orderHeader.areaCode = legacyTicketHeader.getZona()
            orderHeader.tableCode = legacyTicketHeader.getPuesto()
            orderHeader.tableName = legacyTicketHeader.getPuesto_Nombre()
            orderHeader.priceLevelCode = legacyTicketHeader.getTarifa()
            orderHeader.priceLevelName = legacyTicketHeader.getTarifa_Nombre()
            orderHeader.storeIdentifier = legacyTicketHeader.getIdLocal()
            orderHeader.orderDateTime = legacyTicketHeader.getFechaTicket()
            orderHeader.creationDateTime = legacyTicketHeader.getFechaCreacion()
            orderHeader.modificationDateTime = legacyTicketHeader.getFechaModificacion()
            orderHeader.paymentDateTime = legacyTicketHeader.getFechaCobro()
            orderHeader.creationUserCode = legacyTicketHeader.getUsuarioCreacion()
            orderHeader.creationUserName = legacyTicketHeader.getUsuarioCreacion_Nombre()
            orderHeader.modificationUserCode = legacyTicketHeader.getUsuarioCreacion()
            orderHeader.modificationUserName = legacyTicketHeader.getUsuarioCreacion_Nombre()
            orderHeader.paymentUserCode = legacyTicketHeader.getUsuarioCobro()
            orderHeader.paymentUserName = legacyTicketHeader.getUsuarioCobro_Nombre()
            orderHeader.tipsUserCode = legacyTicketHeader.getUsuarioTips()
            orderHeader.tipsUserName = ""
            orderHeader.customerCode = legacyTicketHeader.getCliente()
            orderHeader.customerName = legacyTicketHeader.getCliente_Nombre()
            orderHeader.customerDocumentId = legacyTicketHeader.getCliente_Dni()
            orderHeader.customerEmail = legacyTicketHeader.getCliente_Email()
            orderHeader.customerActivity = legacyTicketHeader.getCliente_Actividad()
            orderHeader.totalAmount = legacyTicketHeader.getImporte().toDouble()
            orderHeader.taxBase = legacyTicketHeader.getBaseImponible().toDouble()
            orderHeader.taxesAmount = legacyTicketHeader.getImpuestos().toDouble()
            orderHeader.grossAmount = legacyTicketHeader.getImporte_Bruto().toDouble()
            orderHeader.discountAmount = legacyTicketHeader.getImporte_Descuentos().toDouble()
            // Only an exact "S" gives true; "N", null, a lowercase "s" or any other string gives
            // false.
            orderHeader.taxIncluded = legacyTicketHeader.getImpuestoIncluido() == "S"
            orderHeader.taxKind = legacyTicketHeader.getTipoImpuesto()
            orderHeader.guestsNumber = legacyTicketHeader.getComensales().toInt()
            orderHeader.infoExtra = legacyTicketHeader.getInfoExtra()
            return orderHeader
        }
    }
}
