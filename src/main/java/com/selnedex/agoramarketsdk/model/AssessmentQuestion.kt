/*
 * Holds three numbers, an integer value, an integer quantity and a double percentage. Gson fills
 * them from the Value, Quantity and Percentage keys, and the class is passed between Android
 * components as a Parcelable. writeToParcel writes them as int, int, double, and the parcel
 * constructor reads them back in the same order and widths. CREATOR calls that constructor.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class AssessmentQuestion(
    @SerializedName("Value") val value:Int,
    @SerializedName("Quantity") val quantity:Int,
    @SerializedName("Percentage") val percentage:Double
) : Parcelable {
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble()
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
        parcel.writeInt(quantity)
        parcel.writeDouble(percentage)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssessmentQuestion> = object : Parcelable.Creator<AssessmentQuestion> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): AssessmentQuestion {
                return AssessmentQuestion(parcel)
            }

            override fun newArray(size: Int): Array<AssessmentQuestion?> {
                return arrayOfNulls(size)
            }
        }
    }
}
