package com.selvorix.pos.fiscalization.lib

/**
 * Factura fiscal.
 *
 * @param header  Cabecera de la factura.
 */
public data class FiscalInvoice(
    val header: InvoiceHeader
)
