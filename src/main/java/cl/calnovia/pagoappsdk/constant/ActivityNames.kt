/*
 * Holds a package name, a sub-path and activity class suffixes as string constants. Every value
 * except PACKAGE_NAME starts with a dot. Each activity here has a matching code in
 * ActivityRequestCodes.
 */
package cl.calnovia.pagoappsdk.constant

internal class ActivityNames {

    companion object {
        const val PACKAGE_NAME = "cl.tbk.apos"
        const val LIBRARY_PATH = ".view.libreria"
        const val TOTAL_SALES_ACTIVITY = ".LibreriaTotalVentasActivity"
        const val CLOSE_TERMINAL_ACTIVITY = ".LibreriaCierreTerminalActivity"
        const val REPRINT_ACTIVITY = ".LibreriaReimprimirVentaActivity"
        const val ANNULMENT_ACTIVITY = ".LibreriaAnulacionActivity"
        const val LOAD_KEYS_ACTIVITY = ".LibreriaCargaLLavesActivity"
        const val SALES_ACTIVITY = ".LibreriaVentaActivity"
        const val PRINTER_ACTIVITY = ".PrinterActivity"

    }

}
