/*
 * Converts a store's daily cash report between the legacy sdDailyCash form and this model, which
 * holds a header plus lists of movements, counted (real) payments, theoretical payments and
 * invoices. setFromLegacyDailyCash reads the legacy header, lines and payments and hands each item
 * to the matching class's factory. getLegacy goes the other way, asking each child to append
 * itself to a fresh sdDailyCash.
 */
package com.selvorix.pos.commons.persistence.dailyCash

import com.selvorix.cloud.commons.cCloudCommon
import com.selvorix.pos.commons.persistence.sdDailyCash

class DailyCash {
    var companyId: String? = null
    var storeId: String? = null
    var header: DailyCashHeader? = DailyCashHeader()
    /**
     * The lists start empty but are nullable; every access below uses ?., so a list set to null is
     * skipped rather than failing.
     */
    var movements: java.util.ArrayList<DailyCashMovement>? = java.util.ArrayList<DailyCashMovement>()
    var theoreticalAmounts: java.util.ArrayList<DailyCashTheoretical>? = java.util.ArrayList<DailyCashTheoretical>()
    var realAmounts: java.util.ArrayList<DailyCashReal>? = java.util.ArrayList<DailyCashReal>()
    var invoices: java.util.ArrayList<DailyCashInvoice>? = java.util.ArrayList<DailyCashInvoice>()

    /**
     * Appends a new DailyCashInvoice built from a terminal code and receipt number; if invoices is
     * null the call does nothing. Neither conversion in this class reads or writes this list.
     */
    fun addInvoice(invoiceName: String?, invoiceNumber: Int) {
        var invoice = DailyCashInvoice()
        invoice.terminalCode = invoiceName
        invoice.receiptNumber = invoiceNumber
        this.invoices?.add(invoice)
    }

    companion object {
        fun setFromLegacyDailyCash(legacy: sdDailyCash): DailyCash {
            var retVal = DailyCash()
            // Company and store come from the current cloud selection, not from the legacy report.
            retVal.companyId = cCloudCommon.getSelectedCompany()
            retVal.storeId = cCloudCommon.getSelectedStore()
            val legacyHeader = legacy.GetCabecera()
            retVal.header = DailyCashHeader.setFromLegacyHeader(legacyHeader)
            legacy.GetLineasParte()?.forEach {
                retVal.movements?.add(DailyCashMovement.setFromLegacyMovement(it))
            }
            // Payments are split by status into counted and theoretical amounts
            legacy.GetPagosParte()?.forEach {
                // "A" goes to realAmounts and "F" or "T" to theoreticalAmounts; any other value,
                // null included, matches no branch and that payment is left out.
                when (it.estado) {
                    "A" -> {
                        retVal.realAmounts?.add(DailyCashReal.setFromLegacyReal(it))
                    }
                    "F", "T" -> {
                        retVal.theoreticalAmounts?.add(DailyCashTheoretical.setFromLegacyTheoretical(it))
                    }
                }
            }
            return retVal
        }
    }

    fun getLegacy(): sdDailyCash {
        var retVal = sdDailyCash()
        retVal.SetCabecera(this.header?.getLegacyHeader())
        this.movements?.forEach {
            it.addLegacyCashMovement(retVal)
        }
        // Theoretical payments are appended before real ones, so legacy payments in the order A,
        // F, A come back as F, A, A.
        this.theoreticalAmounts?.forEach {
            it.addLegacyCashTheoretical(retVal)
        }
        this.realAmounts?.forEach {
            it.addLegacyCashReal(retVal)
        }
        return retVal
    }


}
