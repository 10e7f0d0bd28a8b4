/*
 * Carries five nullable terminal identity strings, mapped for Gson to their JSON keys, and moves
 * them across Android Parcels. writeToParcel and the Parcel constructor use one fixed field order,
 * terminal number first and alias last, so any added or reordered field must change in both.
 * CREATOR rebuilds instances through that constructor and makes typed arrays for bulk
 * unparcelling.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi
import com.google.gson.annotations.SerializedName

class TerminalInformation(
        @SerializedName("Id")
        var terminalNumber: String?,
        @SerializedName("SerialNumber")
        var serialNumber: String?,
        @SerializedName("BrandId")
        var brandId: String?,
        @SerializedName("ModelId")
        var modelId: String?,
        @SerializedName("TerminalAlias")
        var terminalAlias: String?
) : Parcelable {
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, so absent values need no separate presence flag.
        parcel.writeString(terminalNumber)
        parcel.writeString(serialNumber)
        parcel.writeString(brandId)
        parcel.writeString(modelId)
        parcel.writeString(terminalAlias)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TerminalInformation> = object : Parcelable.Creator<TerminalInformation> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): TerminalInformation {
                return TerminalInformation(parcel)
            }

            override fun newArray(size: Int): Array<TerminalInformation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
