/*
 * Holds a fixed table of numeric payment-gateway error codes, each paired with a string
 * description key. The table is built once in the object's init block. Lookups go through
 * getError, which scans the table for a matching code. The codes fall in the 100s, the 200s, 300
 * and 400, plus 998 and 999 as catch-alls. PAY_ERROR_IDENTIFIER (112) is declared but never added
 * to the table, so looking it up returns null like any unlisted code.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents

object FactoryPAYErrors {
    /**
     * These two codes sit outside the numbered ranges and are the last two entries added in init.
     */
    public const val FORCED_ERROR       = 998
    public const val UNKNOWN_ERROR      = 999

    /**
     * A mutable code/description pair. getError returns the same instances that live in
     * errorElements, so changing a field on a returned element changes what every later lookup
     * sees.
     */
    public class ErrorElement {
        public var code = 0
        public var description: String? = null
        public constructor(code: Int, description: String?) { this.code = code; this.description = description }
    }

    /**
     * Codes 100 to 109 are all registered in init; 112 is the only one in this group with no table
     * entry.
     */
    public const val ERROR_DEVICE_NOT_FOUND                     = 100
    public const val ERROR_TERMINAL_INACTIVE                    = 101
    public const val ERROR_TERMINAL_BUSY                        = 102
    public const val ERROR_APIKEY_NOT_ALLOWED                   = 103
    public const val ERROR_REQUESTER_ID_NOT_ALLOWED             = 104
    public const val ERROR_ALREADY_PAIRED                       = 105
    public const val ERROR_DO_PAIR_INVALID                      = 106
    public const val ERROR_TIME_OUT                             = 107
    public const val ERROR_CONNECTION_LOST                      = 108
    public const val ERROR_DEVICE_BLOCKED                       = 109
    public const val PAY_ERROR_IDENTIFIER                       = 112

    /**
     * Codes 200 to 229 are not contiguous (201 to 203 and 205 to 209 are unused), and every
     * constant declared here has a table entry.
     */
    public const val PAYMENT_SERVICES_NOT_INSTALLED             = 200
    public const val ERROR_GATEWAY_GENERIC                      = 204
    public const val ERROR_INVALID_TERMINAL_ID                  = 210
    public const val ERROR_INVALID_SECRET                       = 211
    public const val ERROR_UNKNOWN_UIN                          = 212
    public const val ERROR_NOT_LICENSED                         = 213
    public const val ERROR_BATCH_CLOSE_FAILURE                  = 214
    public const val ERROR_REPRINT_FAILURE                      = 215
    public const val ERROR_VOID_FAILURE                         = 216
    public const val ERROR_OPERATION_DENIED                     = 217
    public const val ERROR_NOT_IN_PAIRING_MODE                  = 218
    public const val ERROR_UNMATCHED_PIN_CODE                   = 219
    public const val ERROR_CREDIT_OPERATIONS_NOT_ALLOWED        = 220
    public const val ERROR_DEBIT_OPERATIONS_NOT_ALLOWED         = 221
    public const val ERROR_AMOUNT_ZERO_OR_NEGATIVE              = 222
    public const val ERROR_TIP_NEGATIVE                         = 223
    public const val ERROR_CASHBACK_NEGATIVE                    = 224
    public const val ERROR_REFERENCE_IS_EMPTY                   = 225
    public const val ERROR_CREDIT_DEBIT_NOT_SET                 = 226
    public const val ERROR_CURRENCY_NOT_SET                     = 227
    public const val ERROR_EXTRA_REFERENCE_IS_EMPTY             = 228
    public const val ERROR_EXTRA_REFERENCE_IS_INVALID           = 229

    public const val ERROR_FORMAT_INCORRECT                     = 300
    public const val OPERATION_ID_NOT_FOUND                     = 400

    /**
     * Although declared lateinit, this is assigned in init before any outside access, so reading
     * it never throws. It is a public var, so other code could replace or extend the list, and
     * getError searches whatever list is current.
     */
    public lateinit var errorElements: ArrayList<ErrorElement>

    /**
     * Kotlin runs this once, on first access to the object. The order of the calls below is the
     * order getError scans. If a code were added twice, the earlier entry would always win.
     */
    init {
        errorElements = ArrayList()
        errorElements.addError(ERROR_DEVICE_NOT_FOUND,                 "FPAY_ERROR_DEVICE_NOT_FOUND")
        errorElements.addError(ERROR_TERMINAL_INACTIVE,                "FPAY_ERROR_TERMINAL_INACTIVE")
        errorElements.addError(ERROR_TERMINAL_BUSY,                    "FPAY_ERROR_TERMINAL_BUSY")
        errorElements.addError(ERROR_APIKEY_NOT_ALLOWED,               "FPAY_ERROR_INVALID_APIKEY")
        errorElements.addError(ERROR_REQUESTER_ID_NOT_ALLOWED,         "FPAY_ERROR_REQUESTER_NOT_AUTHORIZED")
        errorElements.addError(ERROR_ALREADY_PAIRED,                   "FPAY_ERROR_ALREADY_PAIRED")
        errorElements.addError(ERROR_DO_PAIR_INVALID,                  "FPAY_ERROR_DO_PAIR_INVALID")
        errorElements.addError(ERROR_TIME_OUT,                         "FPAY_ERROR_TIME_OUT")
        errorElements.addError(ERROR_CONNECTION_LOST,                  "FPAY_ERROR_CONNECTION_LOST")
        errorElements.addError(ERROR_DEVICE_BLOCKED,                   "FPAY_ERROR_DEVICE_BLOCKED")
        errorElements.addError(PAYMENT_SERVICES_NOT_INSTALLED,         "FPAY_ERROR_PAYMENT_SERVICES_NOT_INSTALLED")
        errorElements.addError(ERROR_GATEWAY_GENERIC,                  "FPAY_ERROR_GATEWAY_GENERIC")
        errorElements.addError(ERROR_INVALID_TERMINAL_ID,              "FPAY_ERROR_INVALID_TERMINALID")
        errorElements.addError(ERROR_INVALID_SECRET,                   "FPAY_ERROR_INVALID_SECRET")
        errorElements.addError(ERROR_UNKNOWN_UIN,                      "FPAY_ERROR_UNKNOWN_UIN")
        errorElements.addError(ERROR_NOT_LICENSED,                     "FPAY_ERROR_NOT_LICENSED")
        errorElements.addError(ERROR_BATCH_CLOSE_FAILURE,              "FPAY_ERROR_CLOSE_FAILURE")
        errorElements.addError(ERROR_REPRINT_FAILURE,                  "FPAY_ERROR_REPRINT_FAILURE")
        errorElements.addError(ERROR_VOID_FAILURE,                     "ERROR_VOID_FAILURE")
        errorElements.addError(ERROR_OPERATION_DENIED,                 "FPAY_ERROR_OPERATION_DENIED")
        errorElements.addError(ERROR_NOT_IN_PAIRING_MODE,              "FPAY_ERROR_NOT_IN_PAIRING_MODE")
        errorElements.addError(ERROR_UNMATCHED_PIN_CODE,               "FPAY_ERROR_UNMATCHED_PIN_CODE")
        errorElements.addError(ERROR_CREDIT_OPERATIONS_NOT_ALLOWED,    "FPAY_ERROR_CREDIT_OPERATIONS_NOT_ALLOWED")
        errorElements.addError(ERROR_DEBIT_OPERATIONS_NOT_ALLOWED,     "FPAY_ERROR_DEBIT_OPERATIONS_NOT_ALLOWED")
        errorElements.addError(ERROR_AMOUNT_ZERO_OR_NEGATIVE,          "FPAY_ERROR_AMOUNT_ZERO_OR_NEGATIVE")
        errorElements.addError(ERROR_TIP_NEGATIVE,                     "FPAY_ERROR_TIP_NEGATIVE")
        errorElements.addError(ERROR_CASHBACK_NEGATIVE,                "FPAY_ERROR_CASHBACK_NEGATIVE")
        errorElements.addError(ERROR_REFERENCE_IS_EMPTY,               "FPAY_ERROR_REFERENCE_IS_EMPTY")
        errorElements.addError(ERROR_CREDIT_DEBIT_NOT_SET,             "FPAY_ERROR_CREDIT_DEBIT_NOT_SET")
        errorElements.addError(ERROR_CURRENCY_NOT_SET,                 "FPAY_ERROR_CURRENCY_NOT_SET")
        errorElements.addError(ERROR_EXTRA_REFERENCE_IS_EMPTY,         "FPAY_ERROR_EXTRA_REFERENCE_IS_EMPTY")
        errorElements.addError(ERROR_EXTRA_REFERENCE_IS_INVALID,       "FPAY_ERROR_EXTRA_REFERENCE_IS_INVALID")
        errorElements.addError(ERROR_FORMAT_INCORRECT,                 "FPAY_ERROR_FORMAT_INCORRECT")
        errorElements.addError(OPERATION_ID_NOT_FOUND,                 "FPAY_ERROR_OPERATIONID_NOT_FOUND")
        errorElements.addError(FORCED_ERROR,                           "FPAY_ERROR_FORCED_ERROR")
        errorElements.addError(UNKNOWN_ERROR,                          "FPAY_ERROR_UNKNOWN_ERROR")
    }

    /**
     * Returns the receiver so calls could be chained. Being private, it is usable only inside this
     * object.
     */
    private fun ArrayList<ErrorElement>.addError(code: Int, description: String) : ArrayList<ErrorElement> {
        this.add(ErrorElement(code,description))
        return this
    }

    /**
     * This is a linear scan over the 36 entries that returns the first element whose code matches.
     * For example, getError(222) yields the entry with "FPAY_ERROR_AMOUNT_ZERO_OR_NEGATIVE", while
     * getError(112) or getError(0) yields null.
     */
    public fun getError(code: Int): ErrorElement? {
        for (item in errorElements)
            if (item.code == code) return item
        return null
    }
}
