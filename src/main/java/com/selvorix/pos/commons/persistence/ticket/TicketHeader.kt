/*
 * Converts a point-of-sale ticket header between this property-based model and the sdTicketHeader
 * record, and reports edits to a single registered listener. Most setters store the value and then
 * call dataChanged, which fires IDataChangedCallback unless a beginTransaction/endTransaction
 * bracket has set the locked flag. The legacyTicketHeader getter builds a new sdTicketHeader from
 * the current values. The companion factory goes the other way: it copies a record, fills extra
 * customer fields from a customer lookup, fixes the fiscal formatting values and derives the ISO
 * date strings. Fields marked @Transient are left out when Gson serializes the header with its
 * default settings.
 */
package com.selvorix.pos.commons.persistence.ticket

import android.content.ContentValues
import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.cTicket
import com.selvorix.pos.commons.persistence.sdTicketHeader
import com.google.gson.annotations.SerializedName

class TicketHeader {
    /**
     * Only one listener is held at a time. Setting a new one replaces the old one, and passing
     * null turns notifications off.
     */
    @Transient
    private var dataChangedCallback: IDataChangedCallback? = null
    /**
     * While true, dataChanged does nothing, so a batch of setter calls produces no events until
     * endTransaction runs.
     */
    @Transient
    private var locked: Boolean = false

    /**
     * Like every property below that declares a setter, this one stores the value first and then
     * calls dataChanged. With a listener set and no transaction open, each single assignment
     * reports the whole header once.
     */
    @SerializedName("terminal")
    var terminal: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * Properties without a custom setter, such as this one, owner, kind and the ISO date fields,
     * never notify the listener when assigned.
     */
    var businessSourceId: String? = null
    var ticketNumber: Int = 0
        set(value) {
            field = value
            dataChanged()
        }
    var status: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var owner: String? = null
    var kind: String? = null
    var ticketKindCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var ticketKindName: String? = null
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
    var fiscalTerminal: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var fiscalSerial: String? = null
    var fiscalNumber: Int = 0
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * Only the companion factory sets fiscalSeparator and fiscalNumberLength, and it uses fixed
     * values rather than anything read from the record. legacyTicketHeader does not write either
     * of them back.
     */
    var fiscalSeparator: String? = null
    var fiscalNumberLength: Int = 0
    var fiscalCode: String? = null
    var storeIdentifier: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var ticketDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * The ISO date fields are computed only once, in the factory. Assigning ticketDateTime or the
     * other date setters later leaves their ISO counterparts unchanged.
     */
    var ticketIsoDateTime: String? = null
    var creationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var creationIsoDateTime: String? = null
    var modificationDateTime: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var modificationIsoDateTime: String? = null
    var paymentDateTime: String? = null
    var paymentIsoDateTime: String? = null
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
    var customerDocumentId: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerDocumentKind: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerEmail: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerPhone: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerAddress: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerCountry: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerZip: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var customerActivity: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var totalAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxBase: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var taxesAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }
    var grossAmount: Double = 0.0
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
     * This defaults to true, so a header built without the factory counts as tax-included. In the
     * legacy form it is stored as "S" or "N".
     */
    var taxIncluded: Boolean = true
        set(value) {
            field = value
            dataChanged()
        }
    var taxKind: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var divideNumber = 0.0
    var divideAmount = 0.0
    var amendTerminal: String? = null
    var amendNumber = 0
    var amendedTerminal: String? = null
    /**
     * This is nullable but starts at 0, while kitchenCode and zReportCode start at null. The
     * factory overwrites all three with whatever the record holds.
     */
    var amendedNumber: Int? = 0
    var kitchenCode: Int? = null
    var parkName: String? = null
    var printingCounter: Int = 0
    var guestsNumber: Int = 0
        set(value) {
            field = value
            dataChanged()
        }
    var journeyDate: String? = null
    var zReportCode: Int? = null
    var proformaPrinted: String? = null
    var infoExtra: String? = null
    var isExternalOrder = false
    var deliveredDateTime: String? = null
    var deliveredIsoDateTime: String? = null
    var deliveredUserCode: String? = null
    /**
     * The factory only ever stores "Y" or "N" here. legacyTicketHeader treats any value other than
     * "Y", including null, as not delivered.
     */
    var deliveredStatus: String? = null

    @Transient
    var ticketReference: Ticket? = null

    /**
     * This is the single gate every notifying setter goes through. Checking locked here is what
     * lets a transaction hold back events without touching each setter.
     */
    private fun dataChanged() {
        if (locked.not())
            fireDataChangedEvent()
    }

    /**
     * Transactions do not nest. Two calls to beginTransaction followed by one endTransaction leave
     * the header unlocked.
     */
    fun beginTransaction(){
        locked = true
    }

    /**
     * With flush false, any changes made while locked are never reported. With flush true, exactly
     * one event fires after unlocking, even when nothing changed and even if a whole batch of
     * setters ran. The lock must be cleared before calling dataChanged, or the flush would be
     * suppressed too.
     */
    fun endTransaction(flush: Boolean = false) {
        locked = false
        if(flush)
            dataChanged()
    }

    /**
     * The safe call makes this a no-op when no listener is registered. The listener receives this
     * same instance, not a copy.
     */
    private fun fireDataChangedEvent() {
        dataChangedCallback?.dataChanged(this)
    }

    /**
     * The listener is stored without being called, so registering one does not report the current
     * state. Only the next unlocked change or flushed endTransaction reaches it.
     */
    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    /**
     * Every read builds a new sdTicketHeader, so changing the returned object never affects this
     * header. The two sides are not a full round trip: the kind, service, area and user names, the
     * modification user, the customer phone, address, country, zip and document kind, the ISO
     * dates and the fiscal formatting values are not copied here.
     */
    val legacyTicketHeader: sdTicketHeader
        get() {
            val ticketHeader = sdTicketHeader()
            ticketHeader.caja = terminal
            ticketHeader.numticket = ticketNumber
            ticketHeader.estado = status
            ticketHeader.owner = owner
            ticketHeader.tipo = kind
            ticketHeader.tipoTicket = ticketKindCode
            ticketHeader.tipoServicio = serviceKindCode
            ticketHeader.zona = areaCode
            ticketHeader.puesto = tableCode
            ticketHeader.puesto_Nombre = tableName
            ticketHeader.tarifa = priceLevelCode
            ticketHeader.tarifa_Nombre = priceLevelName
            ticketHeader.cajaFiscal = fiscalTerminal
            ticketHeader.serieFiscal = fiscalSerial
            ticketHeader.numfiscal = fiscalNumber
            ticketHeader.numFiscalCompleto = fiscalCode
            ticketHeader.idLocal = storeIdentifier
            ticketHeader.fechaTicket = ticketDateTime
            ticketHeader.fechaCreacion = creationDateTime
            ticketHeader.fechaModificacion = modificationDateTime
            ticketHeader.fechaCobro = paymentDateTime
            ticketHeader.usuarioCreacion = creationUserCode
            ticketHeader.usuarioCreacion_Nombre = creationUserName
            ticketHeader.usuarioCobro = paymentUserCode
            ticketHeader.usuarioCobro_Nombre = paymentUserName
            ticketHeader.usuarioTips = tipsUserCode
            ticketHeader.cliente = customerCode
            ticketHeader.cliente_Nombre = customerName
            ticketHeader.cliente_Dni = customerDocumentId
            ticketHeader.cliente_Email = customerEmail
            ticketHeader.cliente_Actividad = customerActivity
            ticketHeader.importe = totalAmount
            ticketHeader.baseImponible = taxBase
            ticketHeader.impuestos = taxesAmount
            ticketHeader.importe_Bruto = grossAmount
            ticketHeader.importe_Descuentos = discountAmount
            // The boolean becomes a one-letter flag. true gives "S" and false gives "N", matching
            // the check the factory uses when reading it back.
            if (taxIncluded) {
                ticketHeader.impuestoIncluido = "S"
            } else {
                ticketHeader.impuestoIncluido = "N"
            }
            ticketHeader.tipoImpuesto = taxKind
            ticketHeader.dividirEntre = divideNumber
            ticketHeader.totalDividir = divideAmount
            ticketHeader.cajaAbono = amendTerminal
            ticketHeader.codigoAbono = amendNumber
            ticketHeader.cajaAbonado = amendedTerminal
            ticketHeader.codigoAbonado = amendedNumber
            ticketHeader.codigoCocina = kitchenCode
            ticketHeader.nombreParking = parkName
            // The counter is stored as a whole number here and widened to a double for the record.
            // For example, 3 becomes 3.0.
            ticketHeader.numImpresiones = printingCounter.toDouble()
            ticketHeader.comensales = guestsNumber
            ticketHeader.jornada = journeyDate
            ticketHeader.reportZ = zReportCode
            ticketHeader.proformaPrinted = proformaPrinted
            ticketHeader.infoExtra = infoExtra
            ticketHeader.businessSourceId = businessSourceId
            if (isExternalOrder) {
                ticketHeader.isExternalOrder = "Y"
            } else {
                ticketHeader.isExternalOrder = "N"
            }
            // Only a deliveredStatus that pBasics.isEquals accepts as "Y" gives "Y". null, "N" and
            // any other value all collapse to "N".
            if (pBasics.isEquals("Y", deliveredStatus)) {
                ticketHeader.delivered = "Y"
            } else {
                ticketHeader.delivered = "N"
            }
            ticketHeader.deliveryDateTime = deliveredDateTime
            ticketHeader.deliveryUserCode = deliveredUserCode
            return ticketHeader
        }

    /**
     * The listener gets the header that changed, so one callback can serve several headers and
     * tell them apart.
     */
    interface IDataChangedCallback {
        fun dataChanged(header: TicketHeader)
    }

    companion object {
        /**
         * The new instance has no listener, so the many notifying setters called here fire
         * nothing. To observe later edits, register a listener after this returns. The date fields
         * must be assigned before the ISO conversion at the end, because that conversion reads
         * them back from the new header.
         */
        fun setFromLegacyTicketHeader(legacyTicketHeader: sdTicketHeader): TicketHeader {
            val ticketHeader = TicketHeader()
            ticketHeader.terminal = legacyTicketHeader.caja
            ticketHeader.ticketNumber = legacyTicketHeader.numticket.toInt()
            ticketHeader.status= legacyTicketHeader.estado
            ticketHeader.owner= legacyTicketHeader.owner
            ticketHeader.kind = legacyTicketHeader.tipo
            ticketHeader.ticketKindCode = legacyTicketHeader.tipoTicket
            ticketHeader.serviceKindCode = legacyTicketHeader.tipoServicio
            ticketHeader.areaCode = legacyTicketHeader.zona
            ticketHeader.tableCode = legacyTicketHeader.puesto
            ticketHeader.tableName = legacyTicketHeader.puesto_Nombre
            ticketHeader.priceLevelCode = legacyTicketHeader.tarifa
            ticketHeader.priceLevelName = legacyTicketHeader.tarifa_Nombre
            ticketHeader.fiscalTerminal = legacyTicketHeader.cajaFiscal
            ticketHeader.fiscalSerial = legacyTicketHeader.serieFiscal
            ticketHeader.fiscalNumber = legacyTicketHeader.numfiscal.toInt()
            ticketHeader.fiscalCode = legacyTicketHeader.numFiscalCompleto
            ticketHeader.storeIdentifier = legacyTicketHeader.idLocal
            ticketHeader.ticketDateTime = legacyTicketHeader.fechaTicket
            ticketHeader.creationDateTime = legacyTicketHeader.fechaCreacion
            ticketHeader.modificationDateTime = legacyTicketHeader.fechaModificacion
            ticketHeader.paymentDateTime = legacyTicketHeader.fechaCobro
            ticketHeader.creationUserCode = legacyTicketHeader.usuarioCreacion
            ticketHeader.creationUserName = legacyTicketHeader.usuarioCreacion_Nombre
            ticketHeader.modificationUserCode = legacyTicketHeader.usuarioCreacion
            ticketHeader.modificationUserName = legacyTicketHeader.usuarioCreacion_Nombre
            ticketHeader.paymentUserCode = legacyTicketHeader.usuarioCobro
            ticketHeader.paymentUserName = legacyTicketHeader.usuarioCobro_Nombre
            ticketHeader.tipsUserCode = legacyTicketHeader.usuarioTips
            ticketHeader.tipsUserName = ""
            ticketHeader.customerCode = legacyTicketHeader.cliente

            ticketHeader.customerName = legacyTicketHeader.cliente_Nombre
            ticketHeader.customerDocumentId = legacyTicketHeader.cliente_Dni
            ticketHeader.customerEmail = legacyTicketHeader.cliente_Email
            ticketHeader.customerActivity = legacyTicketHeader.cliente_Actividad

            // Remaining customer details come from the stored customer record
            if (pBasics.isNotNullAndEmpty(legacyTicketHeader.cliente)){
                // The record only carries some customer fields, so when a customer code is present
                // the rest are taken from the stored customer by that code. If the lookup returns
                // null, document kind, country, address, zip and phone stay null.
                val customerData = cTicket.GetClienteByCodigo(legacyTicketHeader.cliente)
                if (customerData != null) {
                    ticketHeader.customerDocumentKind = customerData.getAsString("DocumentKind")
                    ticketHeader.customerCountry = customerData.getAsString("Country")
                    ticketHeader.customerAddress = customerData.getAsString("Direccion")
                    ticketHeader.customerZip = customerData.getAsString("CPostal")
                    ticketHeader.customerPhone = customerData.getAsString("Telefono")
                }
            }
            ticketHeader.totalAmount = legacyTicketHeader.importe.toDouble()
            ticketHeader.taxBase = legacyTicketHeader.baseImponible.toDouble()
            ticketHeader.taxesAmount = legacyTicketHeader.impuestos.toDouble()
            ticketHeader.grossAmount = legacyTicketHeader.importe_Bruto.toDouble()
            ticketHeader.discountAmount = legacyTicketHeader.importe_Descuentos.toDouble()
            // Only the exact string "S" counts as tax-included. null, "N" or any other text gives
            // false, which replaces the default of true.
            ticketHeader.taxIncluded = legacyTicketHeader.impuestoIncluido == "S"
            ticketHeader.taxKind = legacyTicketHeader.tipoImpuesto
            ticketHeader.divideNumber = legacyTicketHeader.dividirEntre.toDouble()
            ticketHeader.divideAmount = legacyTicketHeader.totalDividir.toDouble()
            ticketHeader.amendTerminal = legacyTicketHeader.cajaAbono
            ticketHeader.amendNumber = legacyTicketHeader.codigoAbono.toInt()
            ticketHeader.amendedTerminal = legacyTicketHeader.cajaAbonado
            ticketHeader.amendedNumber = legacyTicketHeader.codigoAbonado
            ticketHeader.kitchenCode = legacyTicketHeader.codigoCocina
            ticketHeader.parkName = legacyTicketHeader.nombreParking
            // The count passes through a double and then toInt, which drops any fraction toward
            // zero. For example, a stored 2.0 gives 2 and 2.9 also gives 2.
            ticketHeader.printingCounter = legacyTicketHeader.numImpresiones.toDouble().toInt()
            ticketHeader.guestsNumber = legacyTicketHeader.comensales.toInt()
            ticketHeader.journeyDate = legacyTicketHeader.jornada
            ticketHeader.zReportCode = legacyTicketHeader.reportZ
            ticketHeader.proformaPrinted = legacyTicketHeader.proformaPrinted
            ticketHeader.infoExtra = legacyTicketHeader.infoExtra
            ticketHeader.businessSourceId = legacyTicketHeader.businessSourceId
            ticketHeader.isExternalOrder = pBasics.isEquals("Y", legacyTicketHeader.isExternalOrder)
            // The status is normalised to "Y" or "N" here, so deliveredStatus never keeps a null
            // or any other value from the record.
            if (pBasics.isEquals("Y", legacyTicketHeader.delivered)) {
                ticketHeader.deliveredStatus = "Y"
            } else {
                ticketHeader.deliveredStatus = "N"
            }
            ticketHeader.deliveredDateTime = legacyTicketHeader.deliveryDateTime
            ticketHeader.deliveredUserCode = legacyTicketHeader.deliveryUserCode

            // These are constants chosen by this factory, not values taken from the record. Every
            // header built here gets the same separator and length.
            ticketHeader.fiscalSeparator = "/"
            ticketHeader.fiscalNumberLength = 7

            // Each of the five ISO fields follows the same rule. It is converted with
            // pBasics.getRFC3339FromField only when pBasics.isNotNullAndEmpty accepts the source
            // string, and is set to null otherwise. This keeps the conversion from ever being
            // called with a null or empty value.
            if (pBasics.isNotNullAndEmpty(ticketHeader.ticketDateTime))
                ticketHeader.ticketIsoDateTime = pBasics.getRFC3339FromField(ticketHeader.ticketDateTime)
            else
                ticketHeader.ticketIsoDateTime = null

            if (pBasics.isNotNullAndEmpty(ticketHeader.creationDateTime))
                ticketHeader.creationIsoDateTime = pBasics.getRFC3339FromField(ticketHeader.creationDateTime)
            else
                ticketHeader.creationIsoDateTime = null

            if (pBasics.isNotNullAndEmpty(ticketHeader.modificationDateTime))
                ticketHeader.modificationIsoDateTime = pBasics.getRFC3339FromField(ticketHeader.modificationDateTime)
            else
                ticketHeader.modificationIsoDateTime = null

            if (pBasics.isNotNullAndEmpty(ticketHeader.paymentDateTime))
                ticketHeader.paymentIsoDateTime = pBasics.getRFC3339FromField(ticketHeader.paymentDateTime)
            else
                ticketHeader.paymentIsoDateTime = null

            if (pBasics.isNotNullAndEmpty(ticketHeader.deliveredDateTime))
                ticketHeader.deliveredIsoDateTime = pBasics.getRFC3339FromField(ticketHeader.deliveredDateTime)
            else
                ticketHeader.deliveredIsoDateTime = null

            // The caller receives a header with no listener, no ticketReference and the lock off,
            // so it is ready for a listener to be attached.
            return ticketHeader
        }
    }
}
