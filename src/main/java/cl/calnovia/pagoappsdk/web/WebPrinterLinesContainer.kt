/*
 * Matches the top-level JSON object, whose lines field holds the printer entries.
 */
package cl.calnovia.pagoappsdk.web

data class WebPrinterLinesContainer(
    val lines: List<WebPrinterLine>
)
