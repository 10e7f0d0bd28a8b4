/*
 * Holds the filters and paging values for an operation query and moves them through a Parcel. Four
 * int slots come first (limit, page, terminal flag, type), followed by four longs that hold the
 * millisecond values of the two dates and the two times. The Parcel constructor reads that same
 * sequence, so writeToParcel and the constructor must change together.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import java.sql.Time
import java.util.Date

import kotlin.jvm.JvmField

data class OperationQueryParameters (val numberRecordsLimit : Int,
                                     val pageNumber : Int,
                                     val filterByTerminal : Boolean,
                                     val operationType : Int,
                                     val startDate : Date,
                                     val endDate : Date,
                                     val startTime : Time,
                                     val endTime : Time) : Parcelable{
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() == 1,
        parcel.readInt(),
        Date(parcel.readLong()),
        Date(parcel.readLong()),
        Time(parcel.readLong()),
        Time(parcel.readLong())
    ) {

    }


    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeInt(numberRecordsLimit)
            writeInt(pageNumber)
            // Parcel stores a byte in an int-sized slot, which is why the reader's readInt lines
            // up with this byte write.
            writeByte(if (filterByTerminal) 1 else 0)
            writeInt(operationType)
            // Dates and times are written as epoch milliseconds: a Date at 1000 ms is written as
            // 1000L and read back as Date(1000).
            writeLong(startDate.time)
            writeLong(endDate.time)
            writeLong(startTime.time)
            writeLong(endTime.time)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OperationQueryParameters> = object : Parcelable.Creator<OperationQueryParameters> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): OperationQueryParameters {
                return OperationQueryParameters(parcel)
            }

            override fun newArray(size: Int): Array<OperationQueryParameters?> {
                return arrayOfNulls(size)
            }
        }
    }
}
