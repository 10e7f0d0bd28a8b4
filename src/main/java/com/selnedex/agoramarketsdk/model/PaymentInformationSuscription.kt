/*
 * A subscription payment record that adds a reference, an API key, a payment type and an order
 * number to the date, amount and voucher. writeToParcel writes the fields in declaration order,
 * with the date as epoch milliseconds and the type as its enum name. The Parcel constructor reads
 * them back in that order through CREATOR. The JSON key OrderNumber is stored in the property
 * transactionId.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName
import com.selnedex.agoramarketsdk.model.enums.PaymentType

import java.sql.Timestamp

/**
 * Payment information suscription class
 *
 * Payment information get data
 *
 *
 */
class PaymentInformationSuscription(
    @SerializedName("PaymentDate") var paymentDate: Timestamp,
    @SerializedName("Amount") val amount: Double,
    @SerializedName("VoucherNumber") val voucherNumber: String?,
    @SerializedName("Reference") val reference: Int?,
    @SerializedName("ApiKey") val apiKey: String?,
    @SerializedName("Type") val type: PaymentType?,
    @SerializedName("OrderNumber") var transactionId: String?
) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(paymentDate.time)
            writeDouble(amount)
            writeString(voucherNumber)
            reference?.let { writeInt(it) }
            writeString(apiKey)
            // The enum travels as its name string, and on reading PaymentType.valueOf turns it
            // back into the enum. A null type writes a null string, which the read side maps back
            // to null through the safe call. A name that PaymentType does not contain would make
            // valueOf throw.
            writeString(type?.name)
            writeString(transactionId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentInformationSuscription> = object : Parcelable.Creator<PaymentInformationSuscription> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): PaymentInformationSuscription {
                return PaymentInformationSuscription(parcel)
            }

            override fun newArray(size: Int): Array<PaymentInformationSuscription?> {
                return arrayOfNulls(size)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        paymentDate = Timestamp(parcel.readLong()),
        amount = parcel.readDouble(),
        voucherNumber = parcel.readString(),
        reference = parcel.readInt(),
        apiKey = parcel.readString(),
        type = parcel.readString()?.let { PaymentType.valueOf(it) },
        transactionId = parcel.readString()
    )

}
