/*
 * Maps numeric FactoryPAY error codes to text keys. Each code is exposed as a named constant, with
 * codes grouped by hundreds. On first access, the init block fills one list with a code and
 * description pair for each code. getError scans that list and returns the matching pair, or null
 * when no pair matches. The list repeats the numbers as literals instead of referencing the
 * constants, so a renumbered constant must also be changed in init.
 */
package com.selvorix.pos.exporters.factorypayComponents

import java.util.ArrayList

object FactoryPAYErrors {
    //region "Errors"
    //100 -> 199 generic errors
    const val ERROR_DEVICE_NOT_FOUND = 100
    const val ERROR_TERMINAL_INACTIVE = 101
    const val ERROR_TERMINAL_BUSY = 102
    const val ERROR_APIKEY_NOT_ALLOWED = 103
    const val ERROR_REQUESTER_ID_NOT_ALLOWED = 104
    const val ERROR_ALREADY_PAIRED = 105
    const val ERROR_DO_PAIR_INVALID = 106
    const val ERROR_TIME_OUT = 107
    const val ERROR_CONNECTION_LOST = 108
    const val ERROR_DEVICE_BLOCKED = 109

    /**
     * No list entry carries code 112, so getError(PAY_ERROR_IDENTIFIER) returns null even though
     * the constant exists.
     */
    const val PAY_ERROR_IDENTIFIER = 112

    //200 -> 299
    const val PAYMENT_SERVICES_NOT_INSTALLED = 200
    /**
     * Codes 201 to 203 and 205 to 209 have neither a constant nor a list entry, so getError
     * returns null for them.
     */
    const val ERROR_GATEWAY_GENERIC = 204
    const val ERROR_INVALID_TERMINAL_ID = 210
    const val ERROR_INVALID_SECRET = 211
    const val ERROR_UNKNOWN_UIN = 212
    const val ERROR_NOT_LICENSED = 213
    const val ERROR_BATCH_CLOSE_FAILURE = 214
    const val ERROR_REPRINT_FAILURE = 215
    const val ERROR_VOID_FAILURE = 216
    const val ERROR_OPERATION_DENIED = 217
    const val ERROR_NOT_IN_PAIRING_MODE = 218
    const val ERROR_UNMATCHED_PIN_CODE = 219

    //220 -> 249
    const val ERROR_CREDIT_OPERATIONS_NOT_ALLOWED = 220
    const val ERROR_DEBIT_OPERATIONS_NOT_ALLOWED = 221
    const val ERROR_AMOUNT_ZERO_OR_NEGATIVE = 222
    const val ERROR_TIP_NEGATIVE = 223
    const val ERROR_CASHBACK_NEGATIVE = 224
    const val ERROR_REFERENCE_IS_EMPTY = 225
    const val ERROR_CREDIT_DEBIT_NOT_SET = 226
    const val ERROR_CURRENCY_NOT_SET = 227
    const val ERROR_EXTRA_REFERENCE_IS_EMPTY = 228
    const val ERROR_EXTRA_REFERENCE_IS_INVALID = 229

    //300 -> 399 format errors
    const val ERROR_FORMAT_INCORRECT = 300

    //400 -> 499 Control errors
    const val OPERATION_ID_NOT_FOUND = 400

    //998/999 Error tops
    const val FORCED_ERROR = 998
    /**
     * Both top codes have list entries; for example, getError(999) returns the element whose
     * description is FPAY_ERROR_UNKNOWN_ERROR.
     */
    const val UNKNOWN_ERROR = 999
    //endregion


    private val errors: ArrayList<ErrorElement?>?

    class ErrorElement {
         // The fields are mutable, and getError hands back the list element itself, so a caller
         // that changes code or description alters the shared table for every later lookup.
         var code: Int
         var description: String

        // Stores both values as given, with no check for a duplicate code or a blank description.
        constructor(_code: Int, _description: String) {
            code = _code
            description = _description
        }
    }

    /**
     * Kotlin runs this block once, when the object is first accessed, so the list is complete
     * before any getError call. Each code appears only once, so the order of entries affects only
     * how long a scan takes.
     */
    init {
        errors = ArrayList<ErrorElement?>()
        errors.add(ErrorElement(100, "FPAY_ERROR_DEVICE_NOT_FOUND"))
        errors.add(ErrorElement(101, "FPAY_ERROR_TERMINAL_INACTIVE"))
        errors.add(ErrorElement(102, "FPAY_ERROR_TERMINAL_BUSY"))
        errors.add(ErrorElement(103, "FPAY_ERROR_INVALID_APIKEY"))
        errors.add(ErrorElement(104, "FPAY_ERROR_REQUESTER_NOT_AUTHORIZED"))
        errors.add(ErrorElement(105, "FPAY_ERROR_ALREADY_PAIRED"))
        errors.add(ErrorElement(106, "FPAY_ERROR_DO_PAIR_INVALID"))
        errors.add(ErrorElement(107, "FPAY_ERROR_TIME_OUT"))
        errors.add(ErrorElement(108, "FPAY_ERROR_CONNECTION_LOST"))
        errors.add(ErrorElement(109, "FPAY_ERROR_DEVICE_BLOCKED"))
        errors.add(ErrorElement(200, "FPAY_ERROR_PAYMENT_SERVICES_NOT_INSTALLED"))
        errors.add(ErrorElement(204, "FPAY_ERROR_GATEWAY_GENERIC"))
        errors.add(ErrorElement(210, "FPAY_ERROR_INVALID_TERMINALID"))
        errors.add(ErrorElement(211, "FPAY_ERROR_INVALID_SECRET"))
        errors.add(ErrorElement(212, "FPAY_ERROR_UNKNOWN_UIN"))
        errors.add(ErrorElement(213, "FPAY_ERROR_NOT_LICENSED"))
        errors.add(ErrorElement(214, "FPAY_ERROR_CLOSE_FAILURE"))
        errors.add(ErrorElement(215, "FPAY_ERROR_REPRINT_FAILURE"))
        errors.add(ErrorElement(216, "ERROR_VOID_FAILURE"))
        errors.add(ErrorElement(217, "FPAY_ERROR_OPERATION_DENIED"))
        errors.add(ErrorElement(218, "FPAY_ERROR_NOT_IN_PAIRING_MODE"))
        errors.add(ErrorElement(219, "FPAY_ERROR_UNMATCHED_PIN_CODE"))
        errors.add(ErrorElement(220, "FPAY_ERROR_CREDIT_OPERATIONS_NOT_ALLOWED"))
        errors.add(ErrorElement(221, "FPAY_ERROR_DEBIT_OPERATIONS_NOT_ALLOWED"))
        errors.add(ErrorElement(222, "FPAY_ERROR_AMOUNT_ZERO_OR_NEGATIVE"))
        errors.add(ErrorElement(223, "FPAY_ERROR_TIP_NEGATIVE"))
        errors.add(ErrorElement(224, "FPAY_ERROR_CASHBACK_NEGATIVE"))
        errors.add(ErrorElement(225, "FPAY_ERROR_REFERENCE_IS_EMPTY"))
        errors.add(ErrorElement(226, "FPAY_ERROR_CREDIT_DEBIT_NOT_SET"))
        errors.add(ErrorElement(227, "FPAY_ERROR_CURRENCY_NOT_SET"))
        errors.add(ErrorElement(228, "FPAY_ERROR_EXTRA_REFERENCE_IS_EMPTY"))
        errors.add(ErrorElement(229, "FPAY_ERROR_EXTRA_REFERENCE_IS_INVALID"))
        errors.add(ErrorElement(300, "FPAY_ERROR_FORMAT_INCORRECT"))
        errors.add(ErrorElement(400, "FPAY_ERROR_OPERATIONID_NOT_FOUND"))
        errors.add(ErrorElement(998, "FPAY_ERROR_FORCED_ERROR"))
        errors.add(ErrorElement(999, "FPAY_ERROR_UNKNOWN_ERROR"))
    }

    /**
     * Does a linear scan and returns the first element whose code equals the argument; for
     * example, getError(222) returns the element described as FPAY_ERROR_AMOUNT_ZERO_OR_NEGATIVE
     * after checking 25 entries.
     */
    fun getError(code: Int): ErrorElement? {
        // The non-null assertions hold only because init assigns the list and adds non-null
        // elements alone; a null added later would make this loop throw a NullPointerException.
        for (error in errors!!) if (error!!.code == code) return error
        // Reached for any code without an entry, such as 0, a negative number or a gap in the
        // numbering.
        return null
    }
}
