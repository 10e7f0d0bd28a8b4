/*
 * Receives every call that WebInterface forwards. Amounts and annulment numbers arrive here as
 * raw, unparsed strings.
 */
package cl.calnovia.pagoappsdk.web

import cl.tbk.apos.sdk.model.PrinterLine

interface SdkJavascriptInterface {
    fun requestForTotals()
    fun requestForRePrint()
    fun requestForCloseTerminal()
    fun requestForAnnulment(annulmentNumber: String)
    fun requestForLoadKeys()
    fun requestForSales(amount: String)
    fun callPrinterWith(lines: ArrayList<PrinterLine>)
}
