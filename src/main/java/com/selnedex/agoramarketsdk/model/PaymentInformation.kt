/*
 * A payment record with a java.sql.Timestamp date, a Double amount and an optional voucher number,
 * read from JSON through the SerializedName keys and passed between components as a Parcelable.
 * The fields are written and read in declaration order.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

import java.sql.Timestamp

class PaymentInformation(
    @SerializedName("PaymentDate") var paymentDate: Timestamp,
    @SerializedName("Amount") val amount: Double,
    @SerializedName("VoucherNumber") val voucherNumber: String?
) : Parcelable {
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The timestamp is flattened to its epoch milliseconds from getTime, and the constructor
        // rebuilds it with Timestamp(long). Any sub-millisecond nanos are therefore dropped on the
        // round trip.
        parcel.writeLong(paymentDate.time)
        parcel.writeDouble(amount)
        parcel.writeString(voucherNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentInformation> = object : Parcelable.Creator<PaymentInformation> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): PaymentInformation {
                return PaymentInformation(parcel)
            }

            override fun newArray(size: Int): Array<PaymentInformation?> {
                return arrayOfNulls(size)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        paymentDate = Timestamp(parcel.readLong()),
        amount = parcel.readDouble(),
        voucherNumber = parcel.readString()
    )

}
