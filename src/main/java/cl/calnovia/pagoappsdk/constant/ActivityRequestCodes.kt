/*
 * Holds seven distinct integer request codes, 10000 to 10006, one for each activity constant in
 * ActivityNames. They are declared out of numeric order, so a new code must be checked against all
 * seven.
 */
package cl.calnovia.pagoappsdk.constant

internal class ActivityRequestCodes {
    companion object {
        const val TOTAL_SALES_ACTIVITY_CODE = 10000
        const val CLOSE_TERMINAL_ACTIVITY_CODE = 10003
        const val REPRINT_ACTIVITY_CODE = 10001
        const val ANNULMENT_ACTIVITY_CODE = 10005
        const val LOAD_KEYS_ACTIVITY_CODE = 10002
        const val SALES_ACTIVITY_CODE = 10004
        const val PRINTER_ACTIVITY_CODE = 10006
    }
}
