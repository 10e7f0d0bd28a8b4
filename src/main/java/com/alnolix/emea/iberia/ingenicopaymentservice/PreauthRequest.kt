/*
 * Holds these request fields and moves them through an Android Parcel: writeToParcel writes six
 * values in a fixed order, and the Parcel constructor, called by CREATOR, reads them back in that
 * same order, so both sequences must change together.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

import android.os.Parcel
import android.os.Parcelable

class PreauthRequest(
    var deviceId: String = "",
    var paymentApp: String = "",
    var amount: Long = 0L,
    var currencyCode: String = "EUR",
    var transactionNumber: String = "",
    var otherData: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(paymentApp)
        // amount is the only non-string field and is written as a raw Long, so for example 1999
        // reads back as 1999.
        parcel.writeLong(amount)
        parcel.writeString(currencyCode)
        parcel.writeString(transactionNumber)
        parcel.writeString(otherData)
    }

    override fun describeContents(): Int = 0

    /**
     * Strings pass through ParcelStringReader, so a null yields NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        parcel.readLong(),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!")
    )

    companion object CREATOR : Parcelable.Creator<PreauthRequest> {
        override fun createFromParcel(parcel: Parcel): PreauthRequest {
            return PreauthRequest(parcel)
        }

        override fun newArray(size: Int): Array<PreauthRequest?> {
            return arrayOfNulls(size)
        }
    }
}
