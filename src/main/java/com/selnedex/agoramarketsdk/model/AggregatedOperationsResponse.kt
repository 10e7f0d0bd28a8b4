/*
 * Wraps a list of AggregatedApplicationOperation entries with a total, parsed from JSON with Gson
 * and passed between components as a Parcelable. The list is written first and the total after it;
 * the companion's readAggregatedOperations mirrors the list step, so the Parcel constructor can
 * read in that same order. Both list steps choose an API by SDK level, and the reading branch must
 * match the writing branch for the data to line up.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

class AggregatedOperationsResponse(
    @SerializedName("AggregatedApplicationOperations")
    var aggregatedApplicationOperations: ArrayList<AggregatedApplicationOperation>,

    @SerializedName("Total")
    var total: Int
) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // From Q on, each element is written through its own writeToParcel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeParcelableList(aggregatedApplicationOperations, flags)
        } else {
            parcel.writeList(aggregatedApplicationOperations)
        }
        // The total follows the list, so the list must be fully consumed before this int is read
        // back.
        parcel.writeInt(total)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        readAggregatedOperations(parcel),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AggregatedOperationsResponse> = object : Parcelable.Creator<AggregatedOperationsResponse> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): AggregatedOperationsResponse {
                return AggregatedOperationsResponse(parcel)
            }

            override fun newArray(size: Int): Array<AggregatedOperationsResponse?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The suppression covers the deprecated readList call in the branch below Q.
         */
        @Suppress("DEPRECATION")
        private fun readAggregatedOperations(parcel: Parcel): ArrayList<AggregatedApplicationOperation> {
            // The result starts empty and is filled in place; a list written with no elements
            // yields an empty result.
            val list = ArrayList<AggregatedApplicationOperation>()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The class loader lets the Parcel find AggregatedApplicationOperation's CREATOR
                // for each element.
                parcel.readParcelableList(list, AggregatedApplicationOperation::class.java.classLoader)
            } else {
                parcel.readList(list, AggregatedApplicationOperation::class.java.classLoader)
            }
            return list
        }
    }
}
