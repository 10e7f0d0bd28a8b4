/*
 * Pairs the payment information of an original operation with the payment information of its
 * refund, for Gson mapping and for Parcel transport. Both values travel as nested Parcelables.
 * writeToParcel writes the original first and the refund second, and the Parcel constructor reads
 * them back in that order, so swapping either sequence would silently exchange the two.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

/**
 * The SerializedName keys match the property names, so renaming a property leaves the JSON keys
 * unchanged.
 */
class OperationCancelation (@SerializedName("originalPaymentInfo") var originalPaymentInfo: PaymentInformation,
                            @SerializedName("refundPaymentInfo") val refundPaymentInfo: PaymentInformation) : Parcelable{

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<Parcelable>(PaymentInformation::class.java.classLoader) as PaymentInformation,
        parcel.readParcelable<Parcelable>(PaymentInformation::class.java.classLoader) as PaymentInformation
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeParcelable(originalPaymentInfo, flags)
            writeParcelable(refundPaymentInfo, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OperationCancelation> = object : Parcelable.Creator<OperationCancelation> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): OperationCancelation {
                return OperationCancelation(parcel)
            }

            override fun newArray(size: Int): Array<OperationCancelation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
