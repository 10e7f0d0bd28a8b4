// Stand-in for the marketplace SDK's CommerceInformation (absent from the SDK sources here): the
// shop a terminal belongs to, as GeneralInformationResponse carries and parcels it (read back
// through CommerceInformation.javaClass.classLoader, hence the companion object).
package com.selnedex.agoramarketsdk.model

import android.os.Parcel
import android.os.Parcelable

class CommerceInformation(
    var commerceId: String?,
    var name: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(commerceId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommerceInformation> = object : Parcelable.Creator<CommerceInformation> {
            override fun createFromParcel(parcel: Parcel): CommerceInformation = CommerceInformation(parcel)
            override fun newArray(size: Int): Array<CommerceInformation?> = arrayOfNulls(size)
        }
    }
}
