/*
 * Represents one payment line of a ticket, holding the payment method, currency, amounts,
 * terminals, status and card-transaction details, and converts it to and from the legacy
 * sdTicketPayment record. Most business-field setters report the change to a single registered
 * IDataChangedCallback, unless beginTransaction has locked reporting. endTransaction unlocks
 * reporting and can send one combined event. The companion factory builds an instance from a
 * legacy record, and getLegacyTicketPayment appends a new legacy payment line to an sdTicket and
 * copies the values back. Payments sort by their line number.
 */
package com.selvorix.pos.commons.persistence.ticket

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketPayment

class TicketPayment : Comparable<TicketPayment> {
    /**
     * Position of the payment within its ticket and the key used by compareTo; changing it reports
     * a change like the other business fields.
     */
    var line: Int = 0
        set(value) {
            field = value
            dataChanged()
        }

    /**
     * The creation, modification and cancellation fields have plain setters, so assigning them
     * never notifies the change listener.
     */
    var creationDateTime: String? = null

    /**
     * Filled only by the legacy factory, which derives it from creationDateTime;
     * getLegacyTicketPayment does not write it back, and neither do the modification and
     * cancellation ISO fields.
     */
    var creationIsoDateTime: String? = null

    var creationUserCode: String? = null

    var modificationDateTime: String? = null

    var modificationIsoDateTime: String? = null

    var modificationUserCode: String? = null

    var cancellationDateTime: String? = null

    var cancellationIsoDateTime: String? = null

    var cancellationUserCode: String? = null

    var paymentMethodCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var paymentMethodName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var paymentMethodKind: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var voucherCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    var currencyCode: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var currencyName: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var currencyAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var amount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var receivedAmount: Double = 0.0
        set(value) {
            field = value
            dataChanged()
        }

    var paymentTerminal: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    var dailyCashTerminal: String? = null
        set(value) {
            field = value
            dataChanged()
        }
    /**
     * Nullable but starts at 0 rather than null, so a fresh payment exports 0 unless it is cleared
     * explicitly.
     */
    var dailyCashNumber: Int? = 0
        set(value) {
            field = value
            dataChanged()
        }

    var status: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    // Transaction data

    var transactionOrder: String? = null
    /**
     * Despite the explicit accessors, this setter does not call dataChanged, so no transaction
     * field reports changes.
     */
    var transactionDateTime: String? = null
        get
        set(value) {
            field = value
        }

    var transactionSignature: ByteArray? = null


    var transactionId: String? = null
    /**
     * Starts at 0.0; the factory also turns a missing legacy amount into 0.0, so after import it
     * is null only if assigned null later.
     */
    var transactionAmount: Double? = 0.0
    var transactionPreAuth: String? = null
    var transactionOrderId: String? = null
    var transactionAuthCode: String? = null
    var transactionRealDateTime: String? = null
    var transactionCardHolderName: String? = null
    var transactionCardHolderNumber: String? = null
    var transactionInfoExtra: String? = null

    /**
     * Marked transient, so the JVM skips it in serialization; nothing in this class assigns it.
     */
    @Transient var ticketReference : Ticket? = null

    /**
     * Holds at most one listener: each setDataChangedListener call replaces the previous one, and
     * null turns notifications off.
     */
    @Transient private var dataChangedCallback: IDataChangedCallback? = null

    /**
     * While true, setter changes are dropped rather than queued.
     */
    @Transient private var locked = false

    interface IDataChangedCallback {
        fun dataChanged(payment: TicketPayment)
    }

    fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
        this.dataChangedCallback = dataChangedCallback
    }

    /**
     * Shared by every notifying setter; while locked, the event for that assignment is lost, not
     * deferred.
     */
    private fun dataChanged() {
        if (!locked) fireDataChangedEvent()
    }

    /**
     * Typical order: beginTransaction, several assignments, then endTransaction(true), which gives
     * one event instead of one per field. With the default false, changes made while locked are
     * never reported. The lock is a plain flag, so nested begin/end pairs do not stack: the first
     * endTransaction unlocks.
     */
    fun endTransaction(callDataChanged: Boolean = false) {
        locked = false
        if (callDataChanged) dataChanged()
    }

    private fun fireDataChangedEvent() {
        if (dataChangedCallback != null) {
            dataChangedCallback?.dataChanged(this)
        }
    }

    fun beginTransaction() {
        locked = true
    }

    override fun compareTo(other: TicketPayment): Int {
        return this.line - other.line
    }

    companion object {
        /**
         * Every assignment goes through the setters, but the new instance has no listener yet, so
         * no events fire during the copy.
         */
        fun setFromLegacyTicketPayment(legacyTicketPayment: sdTicketPayment):TicketPayment {
            val ticketPay = TicketPayment()
            ticketPay.line = legacyTicketPayment.getLinea().toInt()
            ticketPay.creationDateTime = legacyTicketPayment.getFechaCreacion()
            ticketPay.creationUserCode = legacyTicketPayment.getUsuarioCreacion()
            // The modification values are taken from the legacy creation getters; cancellation is left unset.
            ticketPay.modificationDateTime = legacyTicketPayment.getFechaCreacion()
            ticketPay.modificationUserCode = legacyTicketPayment.getUsuarioCreacion()
            ticketPay.cancellationDateTime = null
            ticketPay.cancellationUserCode = null
            ticketPay.paymentMethodCode = legacyTicketPayment.getMedioPago()
            ticketPay.paymentMethodName = legacyTicketPayment.getMedioPago_Nombre()
            ticketPay.paymentMethodKind = legacyTicketPayment.getMedioPago_Tipo()
            ticketPay.currencyCode = legacyTicketPayment.getDivisa()
            ticketPay.currencyName = legacyTicketPayment.getDivisa_Nombre()
            ticketPay.amount = legacyTicketPayment.getImporte().toDouble()
            ticketPay.currencyAmount = legacyTicketPayment.getImporteDivisa().toDouble()
            ticketPay.receivedAmount = legacyTicketPayment.getTotalRecibido().toDouble()
            ticketPay.status = legacyTicketPayment.getEstado()
            ticketPay.paymentTerminal = legacyTicketPayment.getCajaCobro()
            ticketPay.dailyCashTerminal = legacyTicketPayment.getCajaParte()
            ticketPay.dailyCashNumber = legacyTicketPayment.getCodigoParte()
            ticketPay.voucherCode = legacyTicketPayment.getVale()
            ticketPay.transactionOrder = legacyTicketPayment.getTransactionOrder()
            ticketPay.transactionSignature = legacyTicketPayment.getTransactionSignature()
            ticketPay.transactionDateTime = legacyTicketPayment.getTransactionDateTime()

            ticketPay.transactionId = legacyTicketPayment.getPAYMENT_ID()

            // Legacy payments with no transaction amount are imported as 0.0 rather than null.
            if (legacyTicketPayment.getPAYMENT_AMOUNT() != null) {
                ticketPay.transactionAmount = legacyTicketPayment.getPAYMENT_AMOUNT()
                    .toDouble()
            } else {
                ticketPay.transactionAmount = 0.0
            }

            ticketPay.transactionPreAuth = legacyTicketPayment.getPAYMENT_PREAUTH()
            ticketPay.transactionOrderId = legacyTicketPayment.getPAYMENT_ORDERID()
            ticketPay.transactionAuthCode = legacyTicketPayment.getPAYMENT_AUTHCODE()
            ticketPay.transactionRealDateTime = legacyTicketPayment.getPAYMENT_DATETIME()
            ticketPay.transactionCardHolderName = legacyTicketPayment.getPAYMENT_CARDHOLDERNAME()
            ticketPay.transactionCardHolderNumber = legacyTicketPayment.getPAYMENT_CARDHOLDERNUMBER()
            ticketPay.transactionInfoExtra = legacyTicketPayment.getPAYMENT_INFOEXTRA()

            // ISO values are derived only when the source text passes pBasics.isNotNullAndEmpty;
            // otherwise they are set to null. Cancellation was set to null above, so its branch
            // always takes the else path here.
            if (pBasics.isNotNullAndEmpty(ticketPay.creationDateTime))
                ticketPay.creationIsoDateTime = pBasics.getRFC3339FromField(ticketPay.creationDateTime)
            else
                ticketPay.creationIsoDateTime = null
            if (pBasics.isNotNullAndEmpty(ticketPay.modificationDateTime))
                ticketPay.modificationIsoDateTime = pBasics.getRFC3339FromField(ticketPay.modificationDateTime)
            else
                ticketPay.modificationIsoDateTime = null
            if (pBasics.isNotNullAndEmpty(ticketPay.cancellationDateTime))
                ticketPay.cancellationIsoDateTime = pBasics.getRFC3339FromField(ticketPay.cancellationDateTime)
            else
                ticketPay.cancellationIsoDateTime = null

            return ticketPay
        }
    }

    /**
     * AddLineaPago creates the record on the given ticket, so each call adds another payment line;
     * calling it twice for the same payment gives two lines. Modification, cancellation and ISO
     * fields are not copied. The returned record is the one now attached to the ticket.
     */
    fun getLegacyTicketPayment(ticket : sdTicket) : sdTicketPayment {
        val retorno = ticket.AddLineaPago()
        retorno.setLinea(line)
        retorno.setFechaCreacion(this.creationDateTime)
        retorno.setUsuarioCreacion(this.creationUserCode)
        retorno.setMedioPago(this.paymentMethodCode)
        retorno.setMedioPago_Nombre(this.paymentMethodName)
        retorno.setMedioPago_Tipo(this.paymentMethodKind)
        retorno.setDivisa(this.currencyCode)
        retorno.setDivisa_Nombre(this.currencyName)
        retorno.setImporte(this.amount)
        retorno.setImporteDivisa(this.currencyAmount)
        retorno.setTotalRecibido(this.receivedAmount)
        retorno.setEstado(this.status)
        retorno.setCajaCobro(this.paymentTerminal)
        retorno.setCajaParte(this.dailyCashTerminal)
        retorno.setCodigoParte(this.dailyCashNumber)
        retorno.setVale(this.voucherCode)
        retorno.setTransactionOrder(this.transactionOrder)
        retorno.setTransactionSignature(this.transactionSignature)
        retorno.setTransactionDateTime(this.transactionDateTime)
        retorno.setPAYMENT_ID(this.transactionId)
        // The amount is written as its Double text, so the default 0.0 is exported as "0.0", and
        // only a null amount is sent as null.
        if (this.transactionAmount!=null) {
            retorno.setPAYMENT_AMOUNT(this.transactionAmount!!.toString())
        } else {
            retorno.setPAYMENT_AMOUNT(null)
        }
        retorno.setPAYMENT_PREAUTH(this.transactionPreAuth)
        retorno.setPAYMENT_ORDERID(this.transactionOrderId)
        retorno.setPAYMENT_AUTHCODE(this.transactionAuthCode)
        retorno.setPAYMENT_DATETIME(this.transactionRealDateTime)
        retorno.setPAYMENT_CARDHOLDERNAME(this.transactionCardHolderName)
        retorno.setPAYMENT_CARDHOLDERNUMBER(this.transactionCardHolderNumber)
        retorno.setPAYMENT_INFOEXTRA(this.transactionInfoExtra)

        return retorno
    }
}
