/*
 * Models one stored payment card as Gson reads it from JSON keys, and lets it travel between
 * Android components as a Parcelable. The parcel constructor reads back two longs and nine
 * nullable strings in exactly the order writeToParcel writes them. The platform rebuilds instances
 * through CREATOR. clone builds a separate instance from the current field values.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

/**
 * Gson binds each property by its SerializedName key rather than its Kotlin name, so expDate is
 * filled from "expiryDate" and renaming a property leaves the JSON mapping unchanged.
 */
class PaymentMethods(@SerializedName("Id") var id: Long,
                     @SerializedName("errorCode") var errorCode: Long,
                     @SerializedName("pan") var pan: String?,
                     @SerializedName("cardBrand") var cardBrand: String?,
                     @SerializedName("cardType") var cardType: String?,
                     @SerializedName("cardICountryISO3") var cardICountryISO3: String?,
                     @SerializedName("expiryDate") var expDate: String?,
                     @SerializedName("cardCategory") var cardCategory: String?,
                     @SerializedName("sepaCard") var sepaCard: String?,
                     @SerializedName("eeaCard") var eeaCard: String?,
                     @SerializedName("psd2Card") var psd2Card: String?) : Parcelable
{
    // Reads must match writeToParcel field for field: id and errorCode as longs first, then the
    // nine strings. Inserting or reordering a field on one side shifts every later value, and
    // because the strings share a type, no error is raised.
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(errorCode)
        parcel.writeString(pan)
        parcel.writeString(cardBrand)
        parcel.writeString(cardType)
        parcel.writeString(cardICountryISO3)
        parcel.writeString(expDate)
        parcel.writeString(cardCategory)
        parcel.writeString(sepaCard)
        parcel.writeString(eeaCard)
        parcel.writeString(psd2Card)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentMethods> = object : Parcelable.Creator<PaymentMethods> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): PaymentMethods {
                return PaymentMethods(parcel)
            }

            override fun newArray(size: Int): Array<PaymentMethods?> {
                return arrayOfNulls(size)
            }
        }
    }

    // The new object shares the same String references, but Strings are immutable, so reassigning
    // a var on the copy leaves the original untouched.
    fun clone(): PaymentMethods
    {
        return PaymentMethods(this.id,this.errorCode,this.pan,this.cardBrand,this.cardType,this.cardICountryISO3,this.expDate,this.cardCategory,this.sepaCard,this.eeaCard,this.psd2Card)
    }

}
