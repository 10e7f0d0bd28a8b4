/*
 * Holds the string keys grouped by the section comments below. Every value is an exact,
 * case-sensitive string, and no two constants share a value. Renaming a constant is safe, but
 * changing its text changes the key itself.
 */
package cl.calnovia.pagoappsdk.constant

internal class BundleKeys {

    companion object {
        // Actions Keys
        const val SALES_KEY = "APP_VA_VENTA"
        const val TOTALES_KEY = "APP_VA_REPORTE_TOTALES"
        const val LOAD_KEYS_KEY = "APP_VA_CARGA_LLAVES"
        const val REPRINT_KEY = "APP_VA_TRX_REIMPRIMIR_ULT"
        const val ANNULMENT_KEY = "APP_VA_ANULACION"
        const val CLOSE_TERMINAL_KEY = "APP_VA_CIERRE_TERMINAL"

        // Printer Options keys
        const val PRINT_KEY = "PRINT"

        // Common Keys
        const val ERROR_KEY = "ERROR"
        const val API_KEY_KEY = "apiKey"

        // Sale options keys
        const val SALES_AMOUNT_KEY = "APP_VA_HOME_MONTO"
        const val SALES_CURRENCY_TYPE_KEY = "APP_VA_HOME_TIPO_MONEDA"
        /**
         * This annulment key is listed under the sale options, not with ANNULMENT_KEY.
         */
        const val ANNULMENT_NUMBER_KEY = "APP_VA_NUM_ANULACION"

        // Printer Keys
        const val LINES_FOR_PRINTER_KEY = "LINES_FOR_PRINTER"
    }

}
