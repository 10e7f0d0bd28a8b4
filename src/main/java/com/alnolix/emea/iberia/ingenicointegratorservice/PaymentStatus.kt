/*
 * Enumerates detailed transaction and print statuses as integer codes and parcels each one as its
 * code alone. Reading goes through fromInt, so an unlisted code decodes to
 * TRANSACTION_STATUS_UNKNOWN. Codes must stay unique, because the first match in declaration order
 * wins.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

enum class PaymentStatus(val value: Int) : Parcelable {
    /**
     * This is both the fallback for unmatched codes and the value decoded from -1, so the two
     * cases cannot be told apart after reading.
     */
    TRANSACTION_STATUS_UNKNOWN(-1),
    TRANSACTION_OK(0),
    TRANSACTION_ACCEPTED_ONLINE(-1001),
    TRANSACTION_ACCEPTED_OFFLINE(-1002),
    CARD_READ(-1003),
    TRANSACTION_DENIED_ONLINE(-1010),
    TRANSACTION_DENIED_OFFLINE(-1011),
    TRANSACTION_CANCELLED_BY_USER(-1020),
    TRANSACTION_CANCELLED_DUE_TIMEOUT(-1021),
    ERR_COMMS_ECR_PAYMENTSERVER(-1022),
    ERR_COMMS_PAYMENTSERVER_INGENICOINTEGRATORSERVICE(-1023),
    ERR_COMMS_INGENICOINTEGRATORSERVICE_PAYMENTAPP(-1024),
    CARD_ERROR(-1030),
    CURRENCY_ERROR(-1031),
    NO_MERCHANT_NUMBER_SET(-1032),
    NO_TERMINAL_NUMBER_SET(-1033),
    NO_AMOUNT_SET(-1034),
    NO_KEYS(-1035),
    NO_TRANSACTION_FOUND(-1036),
    UNKNOWN_PAYMENT_APP(-1037),
    PAYMENT_ENVIRONMENT_ERROR(-1038),
    PAYMENT_APP_BUSY(-1039),
    /**
     * The print statuses use the -2000 range, apart from the -1001 to -1039 transaction codes
     * above.
     */
    PRINT_ERROR(-2000),
    PRINT_CANCEL(-2001),
    PRINT_NO_COPY(-2002),
    PRINT_NO_PAPER(-2003);

    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(value)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Scans linearly in declaration order. For example, fromInt(-1031) gives CURRENCY_ERROR,
         * while fromInt(-1040) finds no match and gives TRANSACTION_STATUS_UNKNOWN.
         */
        fun fromInt(value: Int): PaymentStatus {
            return values().firstOrNull { it.value == value } ?: TRANSACTION_STATUS_UNKNOWN
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentStatus> =
            object : Parcelable.Creator<PaymentStatus> {
                override fun createFromParcel(parcel: Parcel): PaymentStatus {
                    return fromInt(parcel.readInt())
                }

                override fun newArray(size: Int): Array<PaymentStatus?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
