package com.selvorix.pos.fiscalization.lib

/**
 * Datos del emisor en claro.
 *
 * @param nif        NIF del emisor.
 * @param fiscalName Razón social / nombre fiscal.
 * @param kind       Tipo del emisor; vacío por defecto.
 */
public data class EmitterVeriFactu(
    val nif: String,
    val fiscalName: String,
    val kind: String = ""
)
