/*
 * Holds three string fields and carries them through an Android Parcel: writeToParcel writes them,
 * and the Parcel constructor, reached via CREATOR, reads them back in the same order.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

import android.os.Parcel
import android.os.Parcelable

class PrintOnlineTicketCopyRequest(
    var deviceId: String = "",
    var paymentApp: String = "",
    var transactionNumber: String = ""
) : Parcelable {

    /**
     * The order deviceId, paymentApp, transactionNumber must match the constructor's reads, or the
     * fields land swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(paymentApp)
        parcel.writeString(transactionNumber)
    }

    override fun describeContents(): Int = 0

    constructor(parcel: Parcel) : this(
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!")
    )

    companion object CREATOR : Parcelable.Creator<PrintOnlineTicketCopyRequest> {
        override fun createFromParcel(parcel: Parcel): PrintOnlineTicketCopyRequest {
            return PrintOnlineTicketCopyRequest(parcel)
        }

        // Returns size nulls for the framework to fill when unparcelling arrays.
        override fun newArray(size: Int): Array<PrintOnlineTicketCopyRequest?> {
            return arrayOfNulls(size)
        }
    }
}
