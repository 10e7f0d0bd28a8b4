/*
 * Maps transaction types to their string codes and parcels each one as that string. Several
 * constant names differ from their codes, such as SETTLEMENT with ENDOFDAY, so lookups must use
 * value, not name. Reading back goes through fromString, which turns unmatched or null strings
 * into UNKNOWN.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

enum class PaymentTransactionType(val value: String) : Parcelable {
    SALE("SALE"),
    PRE_AUTHORIZATION("PREAUTHNEW"),
    MODIFY_PRE_AUTHORIZATION("PREAUTHUPDATE"),
    PRE_AUTHORIZATION_CONFIRMATION("PREAUTHCONFIRM"),
    REFUND("REFUND"),
    TOTALS("TOTALS"),
    SETTLEMENT("ENDOFDAY"),
    TRANSACTIONS_DETAIL("DETAILS"),
    UNKNOWN("");

    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentTransactionType> =
            object : Parcelable.Creator<PaymentTransactionType> {
                override fun createFromParcel(parcel: Parcel): PaymentTransactionType {
                    return fromString(parcel.readString() ?: "")
                }

                override fun newArray(size: Int): Array<PaymentTransactionType?> = arrayOfNulls(size)
            }

        /**
         * Matches value exactly and with case. For example, "PREAUTHNEW" gives PRE_AUTHORIZATION,
         * but "PRE_AUTHORIZATION" gives UNKNOWN.
         */
        fun fromString(value: String) : PaymentTransactionType {
            return values().firstOrNull() {it.value == value} ?: UNKNOWN
        }
    }
}
