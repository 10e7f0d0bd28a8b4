/*
 * One entry of the payment history: the application id and name, a description, a failure flag
 * with its error fields, the price, the dates and an icon, all mapped from JSON by the
 * SerializedName keys. writeToParcel writes the ten fields in declaration order, and the Parcel
 * constructor reads them back in that order through CREATOR. The price and dates stay as strings,
 * so no parsing or formatting happens here.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

/**
 * Payment History Detail class
 *
 * Get your payment history detail
 *
 *
 */

class PaymentHistoryDetail(
    @SerializedName("ApplicationId") var applicationId: Long,
    @SerializedName("ApplicationName") var applicationName: String?,
    @SerializedName("Description") val description: String?,
    @SerializedName("IsFailedPayment") val isFailedPayment: Boolean,
    @SerializedName("ErrorDescription") val errorDescription: String?,
    @SerializedName("ErrorCode") val errorCode: String?,
    @SerializedName("Price") val price: String?,
    @SerializedName("PaymentDate") var paymentDate: String?,
    @SerializedName("ExpiredDate") var expiredDate: String?,
    @SerializedName("Icon") var icon: String?
) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Long id goes first with writeLong, so the constructor must start with readLong.
        // Reading a different width here would shift every later field.
        parcel.writeLong(applicationId)
        parcel.writeString(applicationName)
        parcel.writeString(description)
        parcel.writeByte(if (isFailedPayment) 1 else 0)
        parcel.writeString(errorDescription)
        parcel.writeString(errorCode)
        parcel.writeString(price)
        parcel.writeString(paymentDate)
        parcel.writeString(expiredDate)
        // The icon is the last value in the parcel, so a new field has to be appended after it on
        // both the write side and the read side.
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentHistoryDetail> = object : Parcelable.Creator<PaymentHistoryDetail> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): PaymentHistoryDetail {
                return PaymentHistoryDetail(parcel)
            }

            override fun newArray(size: Int): Array<PaymentHistoryDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

}
