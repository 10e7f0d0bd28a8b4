/*
 * Applies the same field mapping as DailyCashReal but for theoretical amounts, which DailyCash
 * fills from legacy payments with status "F" or "T".
 */
package com.selvorix.pos.commons.persistence.dailyCash

import com.selvorix.pos.commons.persistence.sdDailyCash
import com.selvorix.pos.commons.persistence.sdDailyCashPayment

class DailyCashTheoretical {
    var amount: Double = 0.0
    var currencyAmount: Double = 0.0
    var currencyCode: String? = null
    var currencyName: String? = null
    var line: Int = 0
    var paymentMethodCode: String? = null
    var paymentMethodName: String? = null
    var status: String? = null

    companion object {
        fun setFromLegacyTheoretical(legacy: sdDailyCashPayment): DailyCashTheoretical {
            val retVal = DailyCashTheoretical()
            retVal.line = legacy.linea
            // Status is kept as read, so "F" and "T" entries stay distinct after a round trip even
            // though they share one list in DailyCash.
            retVal.status = legacy.estado
            retVal.paymentMethodCode = legacy.medioPago
            retVal.paymentMethodName = legacy.medioPago_Nombre
            retVal.currencyCode = legacy.divisa
            retVal.currencyName = legacy.divisa_Nombre
            retVal.amount = legacy.importe.toDouble()
            retVal.currencyAmount = legacy.importeDivisa.toDouble()
            return retVal
        }
    }

    fun addLegacyCashTheoretical(dailyCash: sdDailyCash):sdDailyCashPayment{
        // Appends through AddPagoParte like DailyCashReal; DailyCash.getLegacy calls this for
        // every theoretical entry before any real one.
        val retVal = dailyCash.AddPagoParte()
        retVal.linea = this.line
        retVal.estado = this.status
        retVal.medioPago = this.paymentMethodCode
        retVal.medioPago_Nombre = this.paymentMethodName
        retVal.divisa = this.currencyCode
        retVal.divisa_Nombre = this.currencyName
        retVal.importe = this.amount
        retVal.importeDivisa = this.currencyAmount
        return retVal
    }
}
