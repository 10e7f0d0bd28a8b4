/*
 * A key and value pair, both nullable, that can be passed through a Parcel. writeToParcel writes
 * the key and then the value, and the Parcel constructor reads them in that order. Swapping the
 * order on one side only would swap the two fields without any error.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

/**
 * Parameter data class
 * SDK resource
 * Manipulates the data for the app keys and values related to the selected plan suscription
 *
 *
 */
data class Parameter(val key: String?, val value: String?) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, so a missing key or value comes back as null rather than
        // throwing.
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Parameter> = object : Parcelable.Creator<Parameter> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): Parameter {
                return Parameter(parcel)
            }

            override fun newArray(size: Int): Array<Parameter?> {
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
