/*
 * Describes a statistics query over operations: a terminal flag, an operation type, a date and
 * time window, and a list of DateRange entries, all carried through a Parcel. writeToParcel and
 * the Parcel constructor share one field order, with the scalars first and the list last. The list
 * is therefore read only after the six preceding values have been consumed.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import java.sql.Time
import java.util.ArrayList
import java.util.Date

import kotlin.jvm.JvmField

data class OperationQueryStatistics (val filterByTerminal: Boolean,
                                     val operationType: Int,
                                     val startDate: Date,
                                     val endDate: Date,
                                     val startTime: Time,
                                     val endTime: Time,
                                     val dateRanges : ArrayList<DateRange>) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readInt() == 1,
        parcel.readInt(),
        Date(parcel.readLong()),
        Date(parcel.readLong()),
        Time(parcel.readLong()),
        Time(parcel.readLong()),
        ArrayList<DateRange>().also { dateRanges ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                parcel.readParcelableList(dateRanges, DateRange::class.java.classLoader)
            }
            else{
                parcel.readList(dateRanges, DateRange::class.java.classLoader)
            }
        }
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            // This uses the same byte/int pairing as the query parameters: the reader's readInt
            // consumes this slot, and only a stored 1 becomes true.
            writeByte(if (filterByTerminal) 1 else 0)
            writeInt(operationType)
            writeLong(startDate.time)
            writeLong(endDate.time)
            writeLong(startTime.time)
            writeLong(endTime.time)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                writeParcelableList(dateRanges, flags)
            } else {
                writeList(dateRanges)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OperationQueryStatistics> = object : Parcelable.Creator<OperationQueryStatistics> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): OperationQueryStatistics {
                return OperationQueryStatistics(parcel)
            }

            override fun newArray(size: Int): Array<OperationQueryStatistics?> {
                return arrayOfNulls(size)
            }
        }
    }
}
