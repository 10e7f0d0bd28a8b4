/*
 * Describes a purchasable service with its identifiers, description, price, billing frequency and
 * an optional free trial. Gson maps it from JSON, and it passes between components as a
 * Parcelable. The two TimeUnit values are written as nested parcelables, so they depend on
 * TimeUnit's own Parcelable support and are rebuilt with its class loader.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

/**
 * agoraServiceId is read from JSON "Id" and serviceId from "Code", so the property names do not
 * match the server keys.
 */
class PaymentService(@SerializedName("Id") var agoraServiceId: Int,
                     @SerializedName("Code") var serviceId: String?,
                     @SerializedName("Description") var description: String?,
                     @SerializedName("Price") var price: Double,
                     @SerializedName("FrequencyTime") var frequencyTime: TimeUnit,
                     @SerializedName("FreeTrialTime") var freeTrialTime: TimeUnit?) : Parcelable
{
    // The fields are read in the order writeToParcel writes them: an int, two strings, a double,
    // then the two TimeUnit values. frequencyTime is cast to its non-null type, while
    // freeTrialTime keeps the nullable result.
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readParcelable<Parcelable>(TimeUnit::class.java.classLoader) as TimeUnit,
            parcel.readParcelable(TimeUnit::class.java.classLoader)) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(agoraServiceId)
        parcel.writeString(serviceId)
        parcel.writeString(description)
        parcel.writeDouble(price)
        // writeParcelable writes the object's class name ahead of its data so that readParcelable
        // can locate its creator, and a null freeTrialTime is written as a null marker.
        parcel.writeParcelable(frequencyTime, flags)
        parcel.writeParcelable(freeTrialTime, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentService> = object : Parcelable.Creator<PaymentService> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): PaymentService {
                return PaymentService(parcel)
            }

            override fun newArray(size: Int): Array<PaymentService?> {
                return arrayOfNulls(size)
            }
        }
    }
}
