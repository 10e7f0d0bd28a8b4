/*
 * Holds an invoice serial, fixed at construction, with a number and hash that callers can
 * reassign.
 */
package com.selvorix.pos.fiscalization.lib

data class InvoiceHash(
    val serial: String,
    var number: Int,
    var hash: String,
)
