/*
 * Holds one payment line of an order, converts it to and from the legacy sdTicketPayment record,
 * and notifies a single listener about changes. Only the setters for business values call
 * dataChanged: line, amounts, payment method, currency, status, terminals, daily cash data and
 * voucher. Audit timestamps, user codes and card transaction fields change silently. The listener
 * fires only while locked is false, so beginTransaction and endTransaction can wrap batch edits to
 * produce at most one event. Instances sort by line number through compareTo.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicket
import com.selvorix.pos.commons.persistence.sdTicketPayment

class OrderPayment : Comparable<OrderPayment> {

	/**
	 * Declared as a plain interface, unlike the fun interface in OrderLineTax, so a Kotlin caller
	 * must pass an object expression rather than a lambda to setDataChangedListener.
	 */
	interface IDataChangedCallback {
		fun dataChanged(origin: OrderPayment)
	}

	/**
	 * Marked transient so serializers that honor the JVM transient flag leave out the listener and
	 * the lock state.
	 */
	@Transient private var dataChangedCallback: IDataChangedCallback? = null
	@Transient private var locked: Boolean = false

	@Transient var orderReference: Order? = null
		get() = field
		set(value) {
			field = value}

	/**
	 * Position of the payment within the order; compareTo orders payments by it.
	 */
	var line: Int = 0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var amount: Double = 0.0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var paymentMethodCode: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var paymentMethodName: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var paymentMethodKind: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	/**
	 * From here the audit fields have plain setters that never notify the listener.
	 */
	var creationDateTime: String? = null
		get() = field
		set(value) {
			field = value
		}

	var creationUserCode: String? = null
		get() = field
		set(value) {
			field = value
		}

	var modificationDateTime: String? = null
		get() = field
		set(value) {
			field = value
		}

	var modificationUserCode: String? = null
		get() = field
		set(value) {
			field = value
		}

	var cancellationDateTime: String? = null
		get() = field
		set(value) {
			field = value
		}

	var cancellationUserCode: String? = null
		get() = field
		set(value) {
			field = value
		}

	var currencyCode: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var currencyName: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var currencyAmount: Double = 0.0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var receivedAmount: Double = 0.0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var status: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var paymentTerminal: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var dailyCashTerminal: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	/**
	 * Stored as Int; setFromLegacyTicketPayment converts the legacy value with toInt().
	 */
	var dailyCashNumber: Int = 0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var voucherCode: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	/**
	 * Card transaction data from here on are stored without notifying the listener.
	 */
	var transactionOrder: String? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionSignature: ByteArray? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionAmount: Double = 0.0
		get() = field
		set(value) {
			field = value
		}

	var transactionId: String? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionDateTime: String? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionPreAuth: String? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionOrderId: String? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionAuthCode: String? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionRealDateTime: String? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionCardHolderName: String? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionCardHolderNumber: String? = null
		get() = field
		set(value) {
			field = value
		}

	var transactionInfoExtra: String? = null
		get() = field
		set(value) {
			field = value
		}

	/**
	 * Shared by every notifying setter and by endTransaction(true); while locked the event is
	 * dropped, not queued.
	 */
	private fun dataChanged() {
		if (!locked) {
			fireDataChangedEvent()
		}
	}

	/**
	 * Clears the lock first, so the optional event for setChanged=true reaches the listener; for
	 * example beginTransaction, then setting amount and status, then endTransaction(true) yields
	 * exactly one callback.
	 */
	fun endTransaction(setChanged: Boolean = false) {
		locked = false
		if (setChanged) {
			dataChanged()
		}
	}

	private fun fireDataChangedEvent() {
		if (dataChangedCallback != null) {
			dataChangedCallback!!.dataChanged(this)
		}
	}

	fun beginTransaction() {
		locked = true
	}

	/**
	 * Obtains the record from ticket.AddLineaPago() and copies the fields into it. Modification
	 * and cancellation fields are not written, and transactionAmount is passed as text, so 12.5
	 * becomes "12.5".
	 */
	fun getLegacyTicketPayment(ticket: sdTicket): sdTicketPayment {
		var legacyPayment = ticket.AddLineaPago()
		legacyPayment.setLinea(line)
		legacyPayment.setFechaCreacion(creationDateTime)
		legacyPayment.setUsuarioCreacion(creationUserCode)
		legacyPayment.setMedioPago(paymentMethodCode)
		legacyPayment.setMedioPago_Nombre(paymentMethodName)
		legacyPayment.setMedioPago_Tipo(paymentMethodKind)
		legacyPayment.setDivisa(currencyCode)
		legacyPayment.setDivisa_Nombre(currencyName)
		legacyPayment.setImporte(amount)
		legacyPayment.setImporteDivisa(currencyAmount)
		legacyPayment.setTotalRecibido(receivedAmount)
		legacyPayment.setEstado(status)
		legacyPayment.setCajaCobro(paymentTerminal)
		legacyPayment.setCajaParte(dailyCashTerminal)
		legacyPayment.setCodigoParte(dailyCashNumber)
		legacyPayment.setVale(voucherCode)
		legacyPayment.setTransactionOrder(transactionOrder)
		legacyPayment.setTransactionSignature(transactionSignature)
		legacyPayment.setTransactionDateTime(transactionDateTime)
		legacyPayment.setPAYMENT_ID(transactionId)
		legacyPayment.setPAYMENT_AMOUNT(transactionAmount.toString())
		legacyPayment.setPAYMENT_PREAUTH(transactionPreAuth)
		legacyPayment.setPAYMENT_ORDERID(transactionOrderId)
		legacyPayment.setPAYMENT_AUTHCODE(transactionAuthCode)
		legacyPayment.setPAYMENT_DATETIME(transactionRealDateTime)
		legacyPayment.setPAYMENT_CARDHOLDERNAME(transactionCardHolderName)
		legacyPayment.setPAYMENT_CARDHOLDERNUMBER(transactionCardHolderNumber)
		legacyPayment.setPAYMENT_INFOEXTRA(transactionInfoExtra)
		return legacyPayment
	}

	override fun compareTo(other: OrderPayment): Int {
		return line - other.line
	}

	companion object {
		fun setFromLegacyTicketPayment(legacyTicketPayment: sdTicketPayment): OrderPayment {
			val newObj = OrderPayment()
			newObj.line = legacyTicketPayment.getLinea().toInt()
			newObj.creationDateTime = legacyTicketPayment.getFechaCreacion()
			newObj.creationUserCode = legacyTicketPayment.getUsuarioCreacion()
			// modification data are taken from the creation fields; cancellation is left unset
			newObj.modificationDateTime = legacyTicketPayment.getFechaCreacion()
			newObj.modificationUserCode = legacyTicketPayment.getUsuarioCreacion()
			newObj.amount = legacyTicketPayment.getImporte().toDouble()
			newObj.paymentMethodCode = legacyTicketPayment.getMedioPago()
			newObj.paymentMethodName = legacyTicketPayment.getMedioPago_Nombre()
			newObj.paymentMethodKind = legacyTicketPayment.getMedioPago_Tipo()
			newObj.currencyCode = legacyTicketPayment.getDivisa()
			newObj.currencyName = legacyTicketPayment.getDivisa_Nombre()
			newObj.currencyAmount = legacyTicketPayment.getImporteDivisa().toDouble()
			newObj.receivedAmount = legacyTicketPayment.getTotalRecibido().toDouble()
			newObj.status = legacyTicketPayment.getEstado()
			newObj.paymentTerminal = legacyTicketPayment.getCajaCobro()
			newObj.dailyCashTerminal = legacyTicketPayment.getCajaParte()
			newObj.dailyCashNumber = legacyTicketPayment.getCodigoParte().toInt()
			newObj.voucherCode = legacyTicketPayment.getVale()
			newObj.transactionOrder = legacyTicketPayment.getTransactionOrder()
			newObj.transactionSignature = legacyTicketPayment.getTransactionSignature()
			newObj.transactionDateTime = legacyTicketPayment.getTransactionDateTime()
			newObj.transactionId = legacyTicketPayment.getPAYMENT_ID()
			newObj.transactionAmount = legacyTicketPayment.getPAYMENT_AMOUNT().toDouble()
			newObj.transactionPreAuth = legacyTicketPayment.getPAYMENT_PREAUTH()
			newObj.transactionOrderId = legacyTicketPayment.getPAYMENT_ORDERID()
			newObj.transactionAuthCode = legacyTicketPayment.getPAYMENT_AUTHCODE()
			newObj.transactionRealDateTime = legacyTicketPayment.getPAYMENT_DATETIME()
			newObj.transactionCardHolderName = legacyTicketPayment.getPAYMENT_CARDHOLDERNAME()
			newObj.transactionCardHolderNumber = legacyTicketPayment.getPAYMENT_CARDHOLDERNUMBER()
			newObj.transactionInfoExtra = legacyTicketPayment.getPAYMENT_INFOEXTRA()
			return newObj
		}
	}

	fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
		this.dataChangedCallback = dataChangedCallback
	}
}
