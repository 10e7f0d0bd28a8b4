/*
 * Collects integer response codes in a companion object so they can be used as compile-time
 * constants. Negative and non-negative values are kept in separate ranges, and the numbering has
 * gaps.
 */
package cl.tbk.apos.sdk.model

class ErrorResponseCodes {
    companion object {
        /**
         * The negative values, -1 through -6, sit apart from the non-negative range that starts at
         * APPROVED.
         */
        const val COULD_NOT_LOAD_KEYS = -1
        const val LAST_VOUCHER_DOES_NOT_EXIST = -2
        const val NOT_AUTHORIZED = -3
        const val COULD_NOT_START_PRINTER = -4
        const val COULD_NOT_FINISH_PRINTING = -5
        const val APP_NOT_EXIST = -6
        /**
         * Zero is the only approval value; REJECTED is 1, and every other non-negative code is
         * named as an error.
         */
        const val APPROVED = 0
        const val REJECTED = 1
        const val ERROR_CONNECTION_FAIL = 3
        const val ERROR_TRANSACTION_WAS_CONSULTED_BEFORE = 4
        const val ERROR_TRANSACTION_NOT_EXIST_ANNULMENT = 5
        const val ERROR_CARD_NOT_SUPPORTED = 6
        const val ERROR_TRANSACTION_CANCEL_BY_POS = 7
        const val ERROR_TRANSACTION_CANT_ANNULMENT_DEBIT = 8
        const val ERROR_READ_CARD = 9
        const val ERROR_MINIMUM_AMOUNT = 10
        const val ERROR_SALE_NOT_EXIST = 11
        const val ERROR_TRANSACTION_NOT_SUPPORTED = 12
        /**
         * Three distinct values, 13, 74 and 77, share the MUST_EXECUTE_CLOSE name, so each name
         * carries its number as a suffix to stay unique.
         */
        const val ERROR_MUST_EXECUTE_CLOSE_13 = 13
        /**
         * The numbering skips values: 2, 14 through 17 and 23 have no constant.
         */
        const val ERROR_NOT_VALID_MENU = 18
        const val ERROR_DIFFERENT_CARD = 19
        const val ERROR_CARD_NOT_VALID = 20
        const val ERROR_ANNULMENT_NOT_ALLOW = 21
        const val ERROR_TIME_OUT = 22
        const val ERROR_PRINTER_WITHOUT_PAPER = 24
        const val ERROR_INVALID_DATE = 25
        const val ERROR_MUST_LOAD_KEYS = 26
        const val ERROR_MUST_UPDATE = 27
        const val ERROR_MUST_SEND_TRADE_LENDER = 28
        const val ERROR_NUMBER_DUES = 60
        const val ERROR_REQUEST_ASSEMBLY = 61
        const val ERROR_PROCESS_HOST_RESPONSE = 65
        const val ERROR_EXCEED_MAXIMUM_OF_SALES = 67
        const val ERROR_GENERIC_AMMOUNT = 68
        const val ERROR_FORMAT_BALLOT_FIELD = 70
        const val ERROR_LONG_FIELD_PRINT = 71
        const val EEROR_AMMOUNT_SALE_MUST_GREATER_THAN_ZERO = 72
        const val ERROR_TERMINAL_ID_NOT_CONFIGURED = 73
        const val ERROR_MUST_EXECUTE_CLOSE_74 = 74
        const val ERROR_TRADE_NOT_CONFIGURED_CARD = 75
        const val ERROR_EXCEED_MAXIMUM_SALES_MUST_EXECUTE_CLOSE = 76
        const val ERROR_MUST_EXECUTE_CLOSE_77 = 77
        const val ERROR_DECLINED = 93
        const val ERROR_PROCESS_RESPONSE = 94
        const val ERROR_PRODUCT_NOT_AVAILABLE = 96
        /**
         * This constant is declared after 96 but its value is 88; declaration order does not
         * change any value.
         */
        const val ERROR_AMOUNT_OF_DUES = 88
    }
}
