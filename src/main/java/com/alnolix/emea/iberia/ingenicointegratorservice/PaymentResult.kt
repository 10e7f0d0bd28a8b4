/*
 * Enumerates the transaction outcome with integer codes and parcels it as that integer alone.
 * createFromParcel reads the integer back through fromInt, so any code other than 0, 100 or 101
 * becomes TRANSACTION_RESULT_UNKNOWN instead of throwing.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

enum class PaymentResult(val value: Int) : Parcelable {
    TRANSACTION_RESULT_UNKNOWN(0),
    TRANSACTION_ACCEPTED(100),
    TRANSACTION_NOT_ACCEPTED(101);

    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(value)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Scans the constants for an exact integer match. For example, fromInt(100) gives
         * TRANSACTION_ACCEPTED and fromInt(7) gives TRANSACTION_RESULT_UNKNOWN.
         */
        fun fromInt(value: Int): PaymentResult {
            return values().firstOrNull { it.value == value } ?: TRANSACTION_RESULT_UNKNOWN
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentResult> =
            object : Parcelable.Creator<PaymentResult> {
                override fun createFromParcel(parcel: Parcel): PaymentResult {
                    return fromInt(parcel.readInt())
                }

                override fun newArray(size: Int): Array<PaymentResult?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
