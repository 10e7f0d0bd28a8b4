/*
 * Carries one feature record, made of an application id, an in-use flag, a numeric id and a
 * description, between components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in the same positions, and Android rebuilds instances through CREATOR.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import kotlin.jvm.JvmField

class ActiveFeature(
    var applicationId: String?,
    var inUse: Boolean,
    var featureId: Int,
    var description: String?
) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicationId)
        parcel.writeByte(if (inUse) 1 else 0)
        parcel.writeInt(featureId)
        parcel.writeString(description)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readInt(),
        parcel.readString()
    )

    /**
     * Zero means the content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActiveFeature> = object : Parcelable.Creator<ActiveFeature> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): ActiveFeature {
                return ActiveFeature(parcel)
            }

            // Used when arrays of this type are unparcelled; every slot starts as null.
            override fun newArray(size: Int): Array<ActiveFeature?> {
                return arrayOfNulls(size)
            }
        }
    }
}
