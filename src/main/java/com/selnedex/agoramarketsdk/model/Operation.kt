/*
 * Carries one operation record through a Parcel as a type code, a date, a value string and a
 * nested PaymentInformation. CREATOR.createFromParcel calls the Parcel constructor, which reads
 * the fields in exactly the order writeToParcel writes them, so any new field must go into both at
 * the same position.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import java.sql.Timestamp

import kotlin.jvm.JvmField

class Operation (val operationType: Int, var operationDate: Timestamp?, val value: String?,
                 var paymentInformation: PaymentInformation): Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        Timestamp(parcel.readLong()),
        parcel.readString(),
        parcel.readParcelable<Parcelable>(PaymentInformation::class.java.classLoader) as PaymentInformation
    ){}

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeInt(operationType)
            // The reading side always expects a long here
            writeLong(operationDate?.time ?: 0L)
            writeString(value)
            // The nested object is written last and gets the same flags, so the reader's final
            // readParcelable call has to consume it.
            writeParcelable(paymentInformation, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Operation> = object : Parcelable.Creator<Operation> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): Operation {
                return Operation(parcel)
            }

            override fun newArray(size: Int): Array<Operation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
