/*
 * Maps one counted payment of a daily cash report to and from the legacy sdDailyCashPayment,
 * covering payment method, currency, the amount and the amount in that currency. DailyCash routes
 * legacy payments with status "A" here.
 */
package com.selvorix.pos.commons.persistence.dailyCash

import com.selvorix.pos.commons.persistence.sdDailyCash
import com.selvorix.pos.commons.persistence.sdDailyCashPayment

class DailyCashReal {
    var amount: Double = 0.0
    var currencyAmount: Double = 0.0
    var currencyCode: String? = null
    var currencyName: String? = null
    var line: Int = 0
    var paymentMethodCode: String? = null
    var paymentMethodName: String? = null
    var status: String? = null

    companion object {
        fun setFromLegacyReal(legacy: sdDailyCashPayment): DailyCashReal {
            val retVal = DailyCashReal()
            retVal.line = legacy.linea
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

    fun addLegacyCashReal(dailyCash: sdDailyCash):sdDailyCashPayment{
        // Counted payments are written through AddPagoParte, the same call theoretical ones use,
        // so both kinds end up in one legacy payment list, told apart only by status.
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
