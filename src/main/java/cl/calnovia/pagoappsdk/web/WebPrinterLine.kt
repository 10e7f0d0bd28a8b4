/*
 * Holds one printer line decoded from JSON, with the style fields kept as raw integers.
 */
package cl.calnovia.pagoappsdk.web

data class WebPrinterLine(
    val content: String?,
    val fontType: Int,
    val alignment: Int,
    val textStyle: Int,
    val fontSize: Int,
)
