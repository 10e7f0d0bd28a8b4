/*
 * Holds a device's IMEI and SIM number as nullable strings. Gson maps them from JSON keys, and the
 * object passes between components as a Parcelable. The parcel constructor reads the two strings
 * back in the order writeToParcel writes them.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

class SimData(@SerializedName("imei") var imei: String?,
              @SerializedName("simNumber") var simNumber: String?) : Parcelable{

    /**
     * Both fields are strings, so swapping this order against writeToParcel would exchange the
     * IMEI and the SIM number without raising any error.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imei)
        parcel.writeString(simNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimData> = object : Parcelable.Creator<SimData> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): SimData {
                return SimData(parcel)
            }

            override fun newArray(size: Int): Array<SimData?> {
                return arrayOfNulls(size)
            }
        }
    }


}
