/*
 * Holds one tax entry of an order line and tells one registered listener when a tax value changes.
 * Each tax setter calls dataChanged, which fires the callback only while locked is false, so
 * beginTransaction and endTransaction can bracket a batch of edits and report it at most once. The
 * companion factory and getLegacyTicketLineTax copy the code, kind, calculation, percentages and
 * fixed amount between this class and the legacy sdTicketLineTax record.
 */
package com.selvorix.pos.commons.persistence.order

import com.selvorix.pos.commons.persistence.sdTicketLine
import com.selvorix.pos.commons.persistence.sdTicketLineTax

class OrderLineTax : Comparable<OrderLineTax> {
	/**
	 * Declared as a fun interface, so a Kotlin caller can hand a lambda to setDataChangedListener.
	 */
	fun interface IDataChangedCallback {
		fun dataChanged(origin: OrderLineTax)
	}

	@Transient private var dataChangedCallback: IDataChangedCallback? = null
	/**
	 * A single flag rather than a counter, so after nested beginTransaction calls the first
	 * endTransaction already unlocks.
	 */
	@Transient private var locked: Boolean = false

	/**
	 * Setting the owning order does not fire a change event.
	 */
	@Transient var orderReference: Order? = null
		get() = field
		set(value) {
			field = value
		}

	var taxCode: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var taxKind: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var taxCalculation: String? = null
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var taxBase: Double = 0.0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var taxPercentage: Double = 0.0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var taxSurchargePercentage: Double = 0.0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var taxFixedAmount: Double = 0.0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var taxAmount: Double = 0.0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	var taxSurchargeAmount: Double = 0.0
		get() = field
		set(value) {
			field = value
			dataChanged()
		}

	private fun dataChanged() {
		if (!locked) {
			fireDataChangedEvent()
		}
	}

	/**
	 * Edits made while locked are not recorded, so endTransaction(true) fires one event even if
	 * nothing changed, and endTransaction() fires none even if values did change.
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

	override fun compareTo(other: OrderLineTax): Int {
		return 0
	}

	companion object {
		/**
		 * The new object has no listener yet, so these assignments fire nothing; taxBase,
		 * taxAmount and taxSurchargeAmount are not copied and stay 0.0.
		 */
		fun setFromLegacyTicketLineTax(legacyTicketLineTax: sdTicketLineTax): OrderLineTax {
			val newObj = OrderLineTax()
			newObj.taxCode = legacyTicketLineTax.getImpuesto()
			newObj.taxKind = legacyTicketLineTax.getTipoImpuesto()
			newObj.taxCalculation = legacyTicketLineTax.getTipoCalculo()
			newObj.taxPercentage = legacyTicketLineTax.getPorcentajeIVA().toDouble()
			newObj.taxSurchargePercentage = legacyTicketLineTax.getPorcentajeRECARGO().toDouble()
			newObj.taxFixedAmount = legacyTicketLineTax.getImpuestoLINEAL().toDouble()
			return newObj
		}
	}

	/**
	 * Writes the same six values into the record returned by ticketLine.AddImpuestoLinea(); the
	 * base and computed amounts are not transferred.
	 */
	fun getLegacyTicketLineTax(ticketLine: sdTicketLine): sdTicketLineTax {
		var legacyTax = ticketLine.AddImpuestoLinea()
		legacyTax.setImpuesto(taxCode)
		legacyTax.setTipoImpuesto(taxKind)
		legacyTax.setTipoCalculo(taxCalculation)
		legacyTax.setPorcentajeIVA(taxPercentage)
		legacyTax.setPorcentajeRECARGO(taxSurchargePercentage)
		legacyTax.setImpuestoLINEAL(taxFixedAmount)
		return legacyTax
	}

	fun setDataChangedListener(dataChangedCallback: IDataChangedCallback?) {
		this.dataChangedCallback = dataChangedCallback
	}
}
