/*
 * Orders the stages of a payment from client request to final response, numbered 1 to 15 in
 * sequence. Unlike the other enums here, it is not Parcelable.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

enum class PaymentStep(val value: Int) {
    UNKNOWN(-1),
    REQUEST_RECEIVED_FROM_CLIENT(1),
    REQUEST_RECEIVED_IN_PAYMENT_APP(2),
    TRANSACTION_STARTED_IN_PAYMENT_APP(3),
    WAITING_CARD(4),
    CARD_DETECTED(5),
    WAITING_INPUT_PIN(6),
    PIN_ENTERED(7),
    HOST_MESSAGE_READY_TO_SEND(8),
    CONNECTED_TO_HOST(9),
    MESSAGE_SENT_TO_HOST(10),
    HOST_RESPONSE_RECEIVED(11),
    HOST_RESPONSE_PROCESSED(12),
    SENDING_PAYMENT_APP_RESPONSE(13),
    RECEIPT_GENERATED(14),
    SENDING_RESPONSE_TO_CLIENT(15);

    companion object {
        /**
         * Any number outside 1 to 15, other than -1, maps to UNKNOWN.
         */
        fun fromInt(value: Int): PaymentStep {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }

}
