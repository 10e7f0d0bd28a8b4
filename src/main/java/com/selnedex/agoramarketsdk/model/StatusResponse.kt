/*
 * Holds the activation flag and the list of Feature entries that Gson fills from the JSON keys
 * IsActivated and AvailableFeatures, and carries both across Android Parcels. The Parcel
 * constructor reads the fields in the order writeToParcel writes them, flag first and list second,
 * so the two must change together. CREATOR hands parcel reading to that constructor and supplies
 * typed arrays.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi
import com.google.gson.annotations.SerializedName

class StatusResponse(
        @SerializedName("IsActivated")
        val isActivated: Boolean,
        @SerializedName("AvailableFeatures")
        var availableFeatures: List<Feature>
) : Parcelable {
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
            parcel.readInt() == 1,
            ArrayList<Feature>().also { list ->
                // Parcelable list API needs Q; older versions fall back to the plain list reader
                if (Build.VERSION.SDK_INT >= 29) {
                    parcel.readParcelableList(list, Feature::class.java.classLoader)
                } else {
                    parcel.readList(list, Feature::class.java.classLoader)
                }
            }) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes true as 1 and false as 0.
        parcel.writeByte((if (isActivated) 1 else 0).toByte())
        // Branches on the same SDK level as the constructor, so the list is read back with the
        // list format it was written in.
        if (Build.VERSION.SDK_INT >= 29) {
            parcel.writeParcelableList(availableFeatures, flags)
            return
        }
        parcel.writeList(availableFeatures)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatusResponse> = object : Parcelable.Creator<StatusResponse> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): StatusResponse {
                return StatusResponse(parcel)
            }

            override fun newArray(size: Int): Array<StatusResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
