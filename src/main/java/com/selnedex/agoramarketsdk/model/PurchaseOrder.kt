/*
 * Carries the server's reply to a purchase request: an error code, a challenge URL, a result code,
 * a message and an order number, all as nullable strings. Gson fills it from JSON, and the
 * Parcelable methods copy the five strings in a fixed order so the object can pass between
 * components.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

/**
 * purchaseUrl is read from JSON "ChallengeUrl" and transactionId from "OrderNumber", so the server
 * payload must use these keys rather than the property names.
 */
class PurchaseOrder(@SerializedName("ErrorCode") var errorCode: String?,
                    @SerializedName("ChallengeUrl") var purchaseUrl: String?,
                    @SerializedName("Code") var code: String?,
                    @SerializedName("Message") var message: String?,
                    @SerializedName("OrderNumber") var transactionId: String?) : Parcelable
{
    // All five values are strings read back in writeToParcel's order, so reordering either side
    // would silently swap values between fields, for example the message and the order number.
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(errorCode)
        parcel.writeString(purchaseUrl)
        parcel.writeString(code)
        parcel.writeString(message)
        parcel.writeString(transactionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseOrder> = object : Parcelable.Creator<PurchaseOrder> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): PurchaseOrder {
                return PurchaseOrder(parcel)
            }

            override fun newArray(size: Int): Array<PurchaseOrder?> {
                return arrayOfNulls(size)
            }
        }
    }
}
