package com.selvorix.pos.fiscalization.lib

/**
 * Parámetros básicos de una factura.
 */
public data class FacturaParams(
    val nif: String,                   // NIF del emisor
    val numSerie: String,              // Serie y número de factura
    val fecha: String,                 // Fecha de la factura
    val importe: String,               // Importe total
    val verifiable: Boolean,           // Indica si la factura es verifiable
    val produccion: Boolean            // Indica si se trabaja en modo producción (true) o pruebas (false)
)
