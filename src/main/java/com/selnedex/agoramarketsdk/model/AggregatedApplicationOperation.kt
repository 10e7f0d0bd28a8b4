/*
 * Models one aggregated operation entry, mapping JSON keys to fields through Gson's
 * SerializedName, and lets it travel between components as a Parcelable. writeToParcel emits int,
 * string, string, int, string, and the Parcel constructor reads them back in that same sequence.
 * Changing the order on one side alone shifts every later field, for example making count read the
 * bytes of operationDate.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

/**
 * The SerializedName values are the JSON property names, so renaming a Kotlin property leaves
 * parsing unchanged, while editing an annotation changes which JSON key fills it.
 */
class AggregatedApplicationOperation(
    @SerializedName("OperationType")
    val operationType: Int,

    @SerializedName("OperationTypeName")
    val operationTypeName: String?,

    @SerializedName("Value")
    val value: String?,

    @SerializedName("Count")
    val count: Int,

    @SerializedName("OperationDate")
    val operationDate: String?
) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(operationType)
        parcel.writeString(operationTypeName)
        parcel.writeString(value)
        parcel.writeInt(count)
        parcel.writeString(operationDate)
    }

    /**
     * Called by CREATOR; a null string written by writeString comes back as null from readString.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AggregatedApplicationOperation> = object : Parcelable.Creator<AggregatedApplicationOperation> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): AggregatedApplicationOperation {
                return AggregatedApplicationOperation(parcel)
            }

            override fun newArray(size: Int): Array<AggregatedApplicationOperation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
