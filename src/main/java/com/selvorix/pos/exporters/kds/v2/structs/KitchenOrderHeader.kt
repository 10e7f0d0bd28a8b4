/*
 * Holds a kitchen order header as a Gson-serializable model, where most setters report each change
 * to one registered callback. beginTransaction holds those reports back until endTransaction,
 * which can send a single report for the whole batch. legacyTicketHeader and
 * setFromLegacyTicketHeader convert between this model and sdTicketHeader. Fields with plain
 * setters never trigger the callback.
 */
package com.selvorix.pos.exporters.kds.v2.structs

import com.selvorix.pos.commons.persistence.sdTicketHeader
import com.google.gson.annotations.SerializedName

class KitchenOrderHeader {
    @SerializedName("terminal")
    var terminal: String? = null
        set(value) { field = value; dataChanged() }
    var ticketNumber = 0
        set(value) { field = value; dataChanged() }
    var status: String? = null
        set(value) { field = value; dataChanged() }
    /**
     * preparationStatus and deliveryStatus have plain setters, so changing them never notifies the
     * listener.
     */
    var preparationStatus: String? = null
    var deliveryStatus: String? = null
    var serviceKindCode: String? = null
        set(value) { field = value; dataChanged() }
    var serviceKindName: String? = null
        set(value) { field = value; dataChanged() }
    var areaCode: String? = null
        set(value) { field = value; dataChanged() }
    var areaName: String? = null
        set(value) { field = value; dataChanged() }
    var tableCode: String? = null
        set(value) { field = value; dataChanged() }
    var tableName: String? = null
        set(value) { field = value; dataChanged() }
    var customerCode: String? = null
        set(value) { field = value; dataChanged() }
    var customerName: String? = null
        set(value) { field = value; dataChanged() }
    /**
     * specialNotes and parkName also change without notification.
     */
    var specialNotes: String? = null
    var parkName: String? = null
    var guestsNumber = 0
        set(value) { field = value; dataChanged() }
    /**
     * The JVM transient modifier makes Gson skip this field by default, so the listener is never
     * written out with the header.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }
    /**
     * Reports a change only while no transaction is open. With no listener registered,
     * fireDataChangedEvent does nothing.
     */
    private fun dataChanged() {
        if (!isLocked) fireDataChangedEvent()
    }
    /**
     * Transactions do not nest: a single endTransaction unlocks the header no matter how many
     * beginTransaction calls came before it.
     */
    fun beginTransaction() {
        isLocked = true
    }
    /**
     * Passing true sends one report after unlocking, covering every change made while locked. The
     * default false discards those changes without any report.
     */
    fun endTransaction(fireDataChangedEvent: Boolean = false) {
        isLocked = false
        if (fireDataChangedEvent) dataChanged()
    }
    @Transient
    private var isLocked = false
    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }
    /**
     * Like the listener, this back-reference is transient and stays out of Gson output.
     */
    @Transient
    var kitchenOrderReference: KitchenOrder? = null
    var ticketDateTime: String? = null
        set(value) { field = value; dataChanged() }
    var creationDateTime: String? = null
        set(value) { field = value; dataChanged() }
    var modificationDateTime: String? = null
        set(value) { field = value; dataChanged() }
    var inputDate: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var discardReason: String? = null
    var discardDate: String? = null
    var paymentDateTime: String? = null
    var creationUserCode: String? = null
        set(value) { field = value; dataChanged() }
    var creationUserName: String? = null
        set(value) { field = value; dataChanged() }
    var paymentUserCode: String? = null
    var paymentUserName: String? = null
    var modificationUserCode: String? = null
        set(value) { field = value; dataChanged() }
    var modificationUserName: String? = null
        set(value) { field = value; dataChanged() }
    /**
     * kitchenCode has a plain setter and does not notify.
     */
    var kitchenCode: Int? = null
    /**
     * Builds a new sdTicketHeader on every read, so editing the result leaves this header
     * unchanged. Only the fields listed below are copied. Status goes across as stored, so a
     * legacy "P" that was mapped to "A" comes back as "A".
     */
    val legacyTicketHeader: sdTicketHeader
        get() {
            val obj = sdTicketHeader()
            obj.caja = terminal
            obj.numticket = ticketNumber
            obj.estado = status
            obj.tipoServicio = serviceKindCode
            obj.zona = areaCode
            obj.puesto = tableCode
            obj.puesto_Nombre = tableName
            obj.fechaTicket = ticketDateTime
            obj.fechaCreacion = creationDateTime
            obj.fechaModificacion = modificationDateTime
            obj.fechaCobro = paymentDateTime
            obj.usuarioCreacion = creationUserCode
            obj.usuarioCreacion_Nombre = creationUserName
            obj.usuarioCobro = paymentUserCode
            obj.usuarioCobro_Nombre = paymentUserName
            obj.cliente = customerCode
            obj.cliente_Nombre = customerName
            obj.codigoCocina = kitchenCode
            obj.nombreParking = parkName
            obj.comensales = guestsNumber
            return obj
        }

    /**
     * The listener receives the header that changed, so one listener can serve several headers.
     */
    interface IDataChangedCallback {
        fun dataChanged(header: KitchenOrderHeader)
    }

    companion object {
        /**
         * The new header has no listener yet, so the setter calls below fire nothing.
         */
        fun setFromLegacyTicketHeader(legacyTicketHeader: sdTicketHeader): KitchenOrderHeader {
            val hdr = KitchenOrderHeader()
            hdr.terminal = legacyTicketHeader.caja
            // numticket is converted with toInt() before it is stored in the Int field.
            hdr.ticketNumber = legacyTicketHeader.numticket.toInt()
            // Legacy status "P" is mapped to "A"; ticket type "B" forces status "D"
            if (legacyTicketHeader.estado == "A") hdr.status = "A" else if (legacyTicketHeader.estado == "P") hdr.status =
                "A" else
                hdr.status = legacyTicketHeader.estado
            // Runs after the estado mapping and overrides it. For example, estado "P" with tipo
            // "B" gives "D", while estado "P" with any other tipo gives "A".
            if (legacyTicketHeader.tipo == "B") hdr.status = "D"
            hdr.serviceKindCode = legacyTicketHeader.tipoServicio
            hdr.areaCode = legacyTicketHeader.zona
            hdr.tableCode = legacyTicketHeader.puesto
            hdr.tableName = legacyTicketHeader.puesto_Nombre
            hdr.ticketDateTime = legacyTicketHeader.fechaTicket
            hdr.creationDateTime = legacyTicketHeader.fechaCreacion
            hdr.modificationDateTime = legacyTicketHeader.fechaModificacion
            hdr.paymentDateTime = legacyTicketHeader.fechaCobro
            hdr.creationUserCode = legacyTicketHeader.usuarioCreacion
            hdr.creationUserName = legacyTicketHeader.usuarioCreacion_Nombre
            // The modification user is filled from the legacy creation user, not from a separate
            // source.
            hdr.modificationUserCode = legacyTicketHeader.usuarioCreacion
            hdr.modificationUserName = legacyTicketHeader.usuarioCreacion_Nombre
            hdr.paymentUserCode = legacyTicketHeader.usuarioCobro
            hdr.paymentUserName = legacyTicketHeader.usuarioCobro_Nombre
            hdr.customerCode = legacyTicketHeader.cliente
            hdr.customerName = legacyTicketHeader.cliente_Nombre
            hdr.kitchenCode = legacyTicketHeader.codigoCocina
            hdr.parkName = legacyTicketHeader.nombreParking
            // Like numticket, comensales is converted with toInt() to fit the Int field.
            hdr.guestsNumber = legacyTicketHeader.comensales.toInt()
            return hdr
        }
    }
}
