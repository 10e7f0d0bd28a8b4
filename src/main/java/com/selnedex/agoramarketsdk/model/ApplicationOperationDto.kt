/*
 * Holds one application operation record, the payment details Gson reads from JSON keys such as
 * PaymentAmount, and makes it Parcelable. writeToParcel writes ten values in declaration order,
 * and the parcel constructor reads them back in the same order. CREATOR hands parcels to that
 * constructor and builds empty arrays for the framework. Because this is a data class, equality,
 * hashCode and copy cover all ten properties.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class ApplicationOperationDto(
    @SerializedName("Id") val id:Int,
    @SerializedName("OperationType") val operationType:Int,
    @SerializedName("OperationDate") val operationDate:String? = "",
    @SerializedName("OperationValue") val operationValue:String?,
    @SerializedName("PaymentInformationId") val paymentInformationId:Int,
    @SerializedName("SerialNumber") val serialNumber:String? = "",
    @SerializedName("Commerce") val commerce:String? = "",
    @SerializedName("Application") val application:String? = "",
    @SerializedName("PaymentVoucher") val paymentVoucher:String? = "",
    @SerializedName("PaymentAmount") val paymentAmount:Double
) : Parcelable {
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(operationType)
        parcel.writeString(operationDate)
        parcel.writeString(operationValue)
        parcel.writeInt(paymentInformationId)
        parcel.writeString(serialNumber)
        parcel.writeString(commerce)
        parcel.writeString(application)
        parcel.writeString(paymentVoucher)
        // paymentAmount is a Double and is the last value, so the constructor must read it last
        // with readDouble. Changing its type means changing both sides.
        parcel.writeDouble(paymentAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApplicationOperationDto> = object : Parcelable.Creator<ApplicationOperationDto> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): ApplicationOperationDto {
                return ApplicationOperationDto(parcel)
            }

            override fun newArray(size: Int): Array<ApplicationOperationDto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
