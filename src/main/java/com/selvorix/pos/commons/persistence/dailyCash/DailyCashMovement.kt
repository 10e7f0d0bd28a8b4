/*
 * Maps one line of a daily cash report between this model and the legacy sdDailyCashLine.
 * DailyCash builds one movement per legacy line on read, and on write calls addLegacyCashMovement
 * once per movement, in list order.
 */
package com.selvorix.pos.commons.persistence.dailyCash

import com.selvorix.pos.commons.persistence.sdDailyCash
import com.selvorix.pos.commons.persistence.sdDailyCashLine

class DailyCashMovement {
    var amount: Double = 0.0
    var analyticsCode: String? = null
    var creationDate: String? = null
    var creationUser: String? = null
    var kind: String? = null
    /**
     * The line number is copied as is in both directions; nothing here renumbers lines or checks
     * for duplicates.
     */
    var line: Int = 0
    var name: String? = null
    var paymentMethodCode: String? = null
    var paymentMethodName: String? = null
    var status: String? = null

    companion object {
        fun setFromLegacyMovement(legacy: sdDailyCashLine): DailyCashMovement {
            val retval = DailyCashMovement()
            retval.line = legacy.linea
            retval.name = legacy.nombre
            retval.amount = legacy.importeTotal.toDouble()
            retval.kind = legacy.tipo
            retval.status = legacy.estado
            retval.analyticsCode = legacy.analitica
            retval.paymentMethodCode = legacy.medioPago
            retval.paymentMethodName = legacy.medioPagoNombre
            retval.creationDate = legacy.fechaCreacion
            retval.creationUser = legacy.usuarioCreacion
            return retval
        }
    }

    fun addLegacyCashMovement(dailyCash: sdDailyCash): sdDailyCashLine {
        // AddLineaParte on the target report supplies the new legacy line, which is filled in
        // place and also returned to the caller.
        val retVal = dailyCash.AddLineaParte()
        retVal.linea = this.line
        retVal.nombre = this.name
        retVal.importeTotal = this.amount
        retVal.tipo = this.kind
        retVal.estado = this.status
        retVal.analitica = this.analyticsCode
        retVal.medioPago = this.paymentMethodCode
        retVal.medioPagoNombre = this.paymentMethodName
        retVal.fechaCreacion = this.creationDate
        retVal.usuarioCreacion = this.creationUser
        return retVal
    }

}
