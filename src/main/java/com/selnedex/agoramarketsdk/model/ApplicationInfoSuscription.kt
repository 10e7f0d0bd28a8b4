/*
 * Groups an application's id and name with its list of subscriptions, read from JSON by Gson and
 * passed between Android components as a Parcelable. The parcel constructor and writeToParcel must
 * agree on the order: id, then name, then the list. They must also agree on how the list is
 * encoded. Both choose typed or untyped list encoding from the running SDK level, so a parcel is
 * read on the same branch it was written on.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

class ApplicationInfoSuscription(
    @SerializedName("ApplicationId") var id:Long,
    @SerializedName("Name") var name: String?,
    @SerializedName("Subscriptions") var suscriptions: ArrayList<AgoraApplicationSuscription>?
) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        arrayListOf<AgoraApplicationSuscription>().apply {
            // On Q and later the list was written with writeTypedList
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                parcel.readTypedList(this, AgoraApplicationSuscription.CREATOR)
            else
                parcel.readList(this, AgoraApplicationSuscription::class.java.classLoader)
        }
    )

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            parcel.writeTypedList(suscriptions)
        else
            parcel.writeList(suscriptions as List<AgoraApplicationSuscription>)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApplicationInfoSuscription> = object : Parcelable.Creator<ApplicationInfoSuscription> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): ApplicationInfoSuscription {
                return ApplicationInfoSuscription(parcel)
            }

            override fun newArray(size: Int): Array<ApplicationInfoSuscription?> {
                return arrayOfNulls(size)
            }
        }
    }
}
