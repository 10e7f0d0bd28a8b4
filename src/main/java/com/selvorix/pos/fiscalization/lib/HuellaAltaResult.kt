package com.selvorix.pos.fiscalization.lib

/**
 * Resultado de un cálculo de alta de registro fiscal.
 *
 * @param huella     Huella calculada.
 * @param reference  Referencia del registro.
 * @param qrUrl      URL codificada en el QR del ticket.
 */
public data class HuellaAltaResult(
    val huella: String,
    val reference: String,
    val qrUrl: String
)
