/*
 * Summarises the answers to one question: its text, whether it is general, an average, a total and
 * the list of AssessmentQuestion entries. Gson fills it, and it passes between components as a
 * Parcelable. As a data class, its equality and copy cover all five properties, including the
 * mutable list. The parcel constructor starts with an empty list and fills it after the scalar
 * fields, so the list is always the last item written and read.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

data class QuestionStatistic(@SerializedName("Question") val question: String? = "",
                             @SerializedName("General") val general: Boolean,
                             @SerializedName("Average") val average: Double,
                             @SerializedName("Total") val total: Int,
                             @SerializedName("Assesement") var assessments: MutableList<AssessmentQuestion>) : Parcelable{
    /**
     * The four scalars are read first in writeToParcel's order. The empty mutableListOf() is then
     * filled in place by the body, which works because assessments already refers to it.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt() == 1,
            parcel.readDouble(),
            parcel.readInt(),
            mutableListOf()) {
        // readParcelableList can only read what writeParcelableList wrote, and readList can only
        // read what writeList wrote, so the writer and reader must take the same API-level branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.readParcelableList(assessments, AssessmentQuestion::class.java.classLoader)
        }
        else {
            parcel.readList(assessments, AssessmentQuestion::class.java.classLoader)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(question)
        parcel.writeByte(if (general) 1 else 0)
        parcel.writeDouble(average)
        parcel.writeInt(total)
        // This branch mirrors the one in the parcel constructor; each branch writes the list in
        // the only format its matching reader can read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeParcelableList(assessments,flags)
        }
        else {
            parcel.writeList(assessments)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionStatistic> = object : Parcelable.Creator<QuestionStatistic> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): QuestionStatistic {
                return QuestionStatistic(parcel)
            }

            override fun newArray(size: Int): Array<QuestionStatistic?> {
                return arrayOfNulls(size)
            }
        }
    }


}
