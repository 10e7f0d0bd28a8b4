/*
 * Holds the header of a daily cash report and copies it field for field to and from the legacy
 * sdDailyCashHeader. DailyCash calls setFromLegacyHeader when reading a report and getLegacyHeader
 * when writing one. Strings, including status and dates, pass through unchanged.
 */
package com.selvorix.pos.commons.persistence.dailyCash

class DailyCashHeader {
    var closingDate: String? = null
    var closingUserCode: String? = null
    var closingUserName: String? = null
    /**
     * Amounts default to 0.0 and the code to 0, so a fresh header carries zeros rather than nulls
     * in these fields.
     */
    var dailyCashAmount: Double = 0.0
    var dailyCashCode: Int = 0
    var invoicesAmount: Double = 0.0
    var openingDate: String? = null
    var status: String? = null
    var terminalCode: String? = null

    companion object {
        fun setFromLegacyHeader(legacy: com.selvorix.pos.commons.persistence.sdDailyCashHeader):DailyCashHeader {
            val retVal = DailyCashHeader()
            retVal.terminalCode = legacy.caja
            retVal.dailyCashCode = legacy.numParte
            retVal.openingDate = legacy.fechaApertura
            retVal.closingUserCode = legacy.usuarioCierre
            retVal.closingDate = legacy.fechaCierre
            retVal.status = legacy.estado
            retVal.closingUserName = legacy.usuarioCierre_Nombre
            retVal.invoicesAmount = legacy.importeTickets.toDouble()
            retVal.dailyCashAmount = legacy.importeParte.toDouble()
            return retVal
        }
    }

    fun getLegacyHeader(): com.selvorix.pos.commons.persistence.sdDailyCashHeader {
        // A new legacy header is built on each call, so later changes to this object do not reach
        // one already returned.
        val retVal = com.selvorix.pos.commons.persistence.sdDailyCashHeader()
        retVal.caja = this.terminalCode
        retVal.numParte = this.dailyCashCode
        retVal.fechaApertura = this.openingDate
        retVal.usuarioCierre = this.closingUserCode
        retVal.fechaCierre = this.closingDate
        retVal.estado = this.status
        retVal.usuarioCierre_Nombre = this.closingUserName
        retVal.importeTickets = this.invoicesAmount
        retVal.importeParte = this.dailyCashAmount
        return retVal
    }
}
