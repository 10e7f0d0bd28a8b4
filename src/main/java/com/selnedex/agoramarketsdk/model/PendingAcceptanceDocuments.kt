/*
 * Holds a document the user still has to accept: its id and URL from JSON, plus an accepted flag
 * that defaults to false. The flag has no SerializedName, so Gson matches it by its property name.
 * The Parcelable methods carry all three values between components.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

class PendingAcceptanceDocuments(@SerializedName("Id") val id: String?,
                                 @SerializedName("Url") var url: String?,
                                 var accepted: Boolean = false
) : Parcelable
{
    // accepted is rebuilt by treating a read value of 1 as true and any other value as false.
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() == 1
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(url)
        // The flag is stored as 1 for true and 0 for false.
        parcel.writeByte(if (accepted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PendingAcceptanceDocuments> = object : Parcelable.Creator<PendingAcceptanceDocuments> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): PendingAcceptanceDocuments {
                return PendingAcceptanceDocuments(parcel)
            }

            override fun newArray(size: Int): Array<PendingAcceptanceDocuments?> {
                return arrayOfNulls(size)
            }
        }
    }
}
