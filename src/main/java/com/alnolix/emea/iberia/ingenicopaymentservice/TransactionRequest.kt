/*
 * Carries deviceId, paymentApp and transactionId through an Android Parcel; writeToParcel and the
 * Parcel constructor, used by CREATOR, share one fixed field order.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

import android.os.Parcel
import android.os.Parcelable

class TransactionRequest(
    var deviceId: String = "",
    var paymentApp: String = "",
    var transactionId: String = ""
) : Parcelable {

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(paymentApp)
        parcel.writeString(transactionId)
    }

    /**
     * Each read goes through ParcelStringReader, so a null string throws NullPointerException
     * rather than becoming an empty default.
     */
    constructor(parcel: Parcel) : this(
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!"),
        ParcelStringReader.readNonNullString(parcel, "parcel.readString()!!")
    )

    companion object CREATOR : Parcelable.Creator<TransactionRequest> {
        override fun createFromParcel(parcel: Parcel): TransactionRequest {
            return TransactionRequest(parcel)
        }

        override fun newArray(size: Int): Array<TransactionRequest?> {
            return arrayOfNulls(size)
        }
    }
}
