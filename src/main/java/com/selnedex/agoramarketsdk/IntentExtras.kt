/*
 * Provides the keys under which these intents store their extras; sender and receiver must use the
 * same key text to find a value.
 */
package com.selnedex.agoramarketsdk

class IntentExtras {

    companion object {
        const val EXTRA_PAYMENT_INFORMATION = "PaymentInformation"

        /**
         * Has the same text as EXTRA_PAYMENT_INFORMATION, so both constants address the same
         * bundle entry.
         */
        const val ER = "PaymentInformation"

        const val ID_PAYMENT = "id_payment"

        const val PACKAGE_NAME = "package_name"

        const val API_KEY = "api_key"

        const val IS_VALID_API_KEY = "is_valid_api_key"

        const val MESSAGE = "message"

    }
}
