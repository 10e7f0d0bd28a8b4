/*
 * Pairs a nullable time unit name with a nullable quantity under the JSON keys TimeUnit and
 * Quantity, and makes the pair Parcelable. The Parcel constructor reads a string and then an int,
 * and CREATOR rebuilds instances through that constructor.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi
import com.google.gson.annotations.SerializedName

class TimeUnit(
        @SerializedName("TimeUnit")
        var timeUnit: String?,
        @SerializedName("Quantity")
        var quantity: Int?
) : Parcelable {
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(timeUnit)
        // The quantity is written only when it is set, so a null quantity leaves nothing in the
        // Parcel after the string.
        if (quantity != null) {
            parcel.writeInt(quantity!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimeUnit> = object : Parcelable.Creator<TimeUnit> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): TimeUnit {
                return TimeUnit(parcel)
            }

            override fun newArray(size: Int): Array<TimeUnit?> {
                return arrayOfNulls(size)
            }
        }
    }
}
