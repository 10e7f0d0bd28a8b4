/*
 * An identifier and order number pair, both nullable strings read from JSON under the Id and
 * OrderNumber keys, that can be sent through a Parcel.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

/**
 * Payment method order class
 *
 * Payment method info class
 *
 *
 */
class PaymentMethodOrder(
    @SerializedName("Id") var id: String?,
    @SerializedName("OrderNumber") var orderNumber: String?
) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The id is written before orderNumber, and the Parcel constructor reads the two strings
        // in that same order. Because both values are plain strings, a mismatched order would not
        // fail; it would silently exchange the two values.
        parcel.writeString(id)
        parcel.writeString(orderNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMethodOrder> = object : Parcelable.Creator<PaymentMethodOrder> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): PaymentMethodOrder {
                return PaymentMethodOrder(parcel)
            }

            override fun newArray(size: Int): Array<PaymentMethodOrder?> {
                return arrayOfNulls(size)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

}
