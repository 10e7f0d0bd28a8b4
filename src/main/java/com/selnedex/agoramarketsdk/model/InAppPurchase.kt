/*
 * Pairs a payment service with an optional next-payment timestamp, taken from the JSON key
 * ExpirationDate, and makes the pair Parcelable. A Parcel cannot hold a null Long directly.
 * writeToParcel therefore writes a one-byte presence marker before the value. The parcel
 * constructor reads that marker to decide whether a long follows.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

/**
 * The property nextPaymentDate is mapped from the JSON key ExpirationDate. It is null when no date
 * is present.
 */
class InAppPurchase(
        @SerializedName("PaymentService") var paymentService : PaymentService,
        @SerializedName("ExpirationDate") var nextPaymentDate: Long?
    ): Parcelable  {
    /**
     * A null payment service read from the parcel throws TypeCastException, so paymentService is
     * never null.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(PaymentService.javaClass.classLoader)
                    ?: throw TypeCastException("null cannot be cast to non-null type com.selnedex.agoramarketsdk.model.PaymentService"),
            // the date is only present when the writer flagged it
            if (parcel.readByte().toInt() == 1) parcel.readLong() else null
    )

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(paymentService, flags)
        // With nextPaymentDate = 5 this writes byte 1 and then long 5. With null it writes only
        // byte 0, and the reader then skips readLong.
        parcel.writeByte(if (nextPaymentDate != null) 1 else 0)
        nextPaymentDate?.let { parcel.writeLong(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InAppPurchase> = object : Parcelable.Creator<InAppPurchase> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): InAppPurchase {
                return InAppPurchase(parcel)
            }

            // Returns an array of nulls of the requested size for the platform to fill.
            override fun newArray(size: Int): Array<InAppPurchase?> {
                return arrayOfNulls(size)
            }
        }
    }
}
