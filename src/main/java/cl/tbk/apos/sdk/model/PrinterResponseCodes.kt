/*
 * Lists integer printer status codes, mixing positive values for device states with negative
 * values such as -2, -4 and -16.
 */
package cl.tbk.apos.sdk.model

class PrinterResponseCodes {
    companion object {
        /**
         * Zero is the only success value.
         */
        const val SUCCESS = 0
        const val PRINTER_IS_BUSY = 1
        const val OUT_OF_PAPER = 2
        const val FORMAT_ERROR = 3
        const val PRINTER_ERROR = 4
        const val DATA_PACKAGE_IS_TOO_LOMG = -2
        const val NOT_FONT_LIBRARY = -4
        const val PRINTER_UNFINISHED = -16
        const val PRINTER_OVER_HEAT = 8
        const val PRINTER_VOLTAGE_TOO_LOW = 9
    }
}
