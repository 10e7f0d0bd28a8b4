/*
 * Holds these refund request fields and moves them through an Android Parcel; writeToParcel and
 * the Parcel constructor, reached through CREATOR, must list the six values in the same order and
 * with the same types.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

import android.os.Parcel
import android.os.Parcelable

class RefundRequest(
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
        // amount sits between string fields as a Long, so the constructor must call readLong at
        // exactly this position.
        parcel.writeLong(amount)
        parcel.writeString(currencyCode)
        parcel.writeString(transactionNumber)
        parcel.writeString(otherData)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The currencyCode default EUR applies only to the primary constructor; this one takes
     * whatever string was parcelled.
     */
    constructor(parcel: Parcel) : this(
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        parcel.readLong(),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!")
    )

    companion object CREATOR : Parcelable.Creator<RefundRequest> {
        override fun createFromParcel(parcel: Parcel): RefundRequest {
            return RefundRequest(parcel)
        }

        override fun newArray(size: Int): Array<RefundRequest?> {
            return arrayOfNulls(size)
        }
    }
}
