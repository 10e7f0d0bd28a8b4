/*
 * Holds one page of operation history, mapped from JSON by Gson through the SerializedName keys,
 * and lets it pass between Android components as a Parcelable. writeToParcel stores the operation
 * list first and the total after it. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so both sides must change together.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

/**
 * Get operations response
 *
 * Response when getting your operations historical information
 *
 *
 */
class OperationsResponse(
    @SerializedName("ApplicationOperationDtos") var applicationOperationDtos: ArrayList<ApplicationOperationDto>,
    @SerializedName("Total") var total: Int
) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Writing and reading choose the list method by the same SDK_INT check, so on a given
            // device the list format written matches the one read. The total follows the list in
            // the parcel and has to be read after it.
            parcel.writeParcelableList(applicationOperationDtos, flags)
        } else {
            parcel.writeList(applicationOperationDtos)
        }
        parcel.writeInt(total)
    }

    override fun describeContents(): Int {
        // Zero tells Android that the parcel carries no file descriptors.
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OperationsResponse> = object : Parcelable.Creator<OperationsResponse> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): OperationsResponse {
                return OperationsResponse(parcel)
            }

            override fun newArray(size: Int): Array<OperationsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        arrayListOf<ApplicationOperationDto>().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                parcel.readParcelableList(this, ApplicationOperationDto::class.java.classLoader)
            } else {
                parcel.readList(this, ApplicationOperationDto::class.java.classLoader)
            }
        },
        parcel.readInt()
    )

}
