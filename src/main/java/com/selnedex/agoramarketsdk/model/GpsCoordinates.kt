/*
 * Wraps a latitude and a longitude, both nullable strings, in a data class that travels in an
 * Android Parcel by writing and reading the two strings in the same order.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

data class GpsCoordinates (val latitude: String?, val longitude: String?): Parcelable {
    /**
     * Latitude is read first and longitude second, mirroring writeToParcel. Swapping either side
     * would silently exchange the two values. A null written on either side comes back as null.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString())

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(latitude)
        parcel.writeString(longitude)
    }

    /**
     * 0 signals that no file descriptors are in the flattened form.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GpsCoordinates> = object : Parcelable.Creator<GpsCoordinates> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): GpsCoordinates {
                return GpsCoordinates(parcel)
            }

            // Allocates an array of the requested size with all slots null.
            override fun newArray(size: Int): Array<GpsCoordinates?> {
                return arrayOfNulls(size)
            }
        }
    }
}
