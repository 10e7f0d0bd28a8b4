/*
 * Holds one application subscription record and can be passed between Android components as a
 * Parcelable. Gson maps each property to a capitalised JSON key. The parcel constructor and
 * writeToParcel form a pair: writeToParcel writes the fourteen fields in declaration order, and
 * the parcel constructor reads them back in exactly that order, so the two lists must change
 * together. CREATOR is the entry point the framework uses to rebuild instances and arrays. Its
 * createFromParcel simply calls the parcel constructor.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

class AgoraApplicationSuscription(
    @SerializedName("ApplicationId") var appId:Long,
    @SerializedName("ApplicationSubscriptionId") var id:Long,
    @SerializedName("Name") var name:String?,
    @SerializedName("Description") var description:String?,
    @SerializedName("EndDate") var endDate:String?,
    @SerializedName("Price") var price:String?,
    @SerializedName("TerminalApplicationSubscriptionId") var terminalApplicationSubscriptionId:String?,
    @SerializedName("State") var state:String?,
    @SerializedName("Renew") var renew:Boolean,
    @SerializedName("StartDate") var startDate:String?,
    @SerializedName("RenovationDate") var renovationDate:String?,
    @SerializedName("RenovationId") var renovationId:Long,
    @SerializedName("RenovationPrice") var renovationPrice:String?,
    @SerializedName("Icon") var icon:String?,
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them. A Parcel stores no field
     * names, so adding or moving one read shifts every later value. The RequiresApi marker
     * restricts callers to API 29 and above.
     */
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
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(appId)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(endDate)
        parcel.writeString(price)
        parcel.writeString(terminalApplicationSubscriptionId)
        parcel.writeString(state)
        // renew is stored as a 1 or 0 flag. The parcel constructor treats only 1 as true, so any
        // other number reads back as false.
        parcel.writeByte(if (renew) 1 else 0)
        parcel.writeString(startDate)
        parcel.writeString(renovationDate)
        parcel.writeLong(renovationId)
        parcel.writeString(renovationPrice)
        parcel.writeString(icon)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgoraApplicationSuscription> = object : Parcelable.Creator<AgoraApplicationSuscription> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): AgoraApplicationSuscription {
                return AgoraApplicationSuscription(parcel)
            }

            override fun newArray(size: Int): Array<AgoraApplicationSuscription?> {
                return arrayOfNulls(size)
            }
        }
    }
}
