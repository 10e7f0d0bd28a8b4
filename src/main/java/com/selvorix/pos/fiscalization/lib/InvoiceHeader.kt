/*
 * Only paymentDateTime and fiscalCode must be given; the other fields default to empty text, zero
 * amounts and a null Date.
 */
package com.selvorix.pos.fiscalization.lib

import java.util.Date

data class InvoiceHeader(
    val paymentDateTime: String,
    val fiscalCode: String,
    val customerName: String = "",
    val customerDocumentId: String = "",
    val taxesAmount: Double = 0.0,
    val totalAmount: Double = 0.0,
    val taxBase: Double = 0.0,
    val paymentIsoDateTime: Date? = null,
)
