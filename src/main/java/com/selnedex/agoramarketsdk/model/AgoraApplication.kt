/*
 * Models one store application listing, parsed from JSON with Gson and passed between components
 * as a Parcelable. writeToParcel emits twenty values in a fixed order: ids and version data, text
 * fields, sizes and counts, the package name, the screenshot string list and three trailing
 * strings. The Parcel constructor reads them in the same positions and delegates the list to
 * readScreenshotList. An added field needs a matching write and read at the same position, and the
 * list must be written and read through the same SDK-level branch.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

class AgoraApplication (
    @SerializedName("ApplicationId")
    var id : Long,

    @SerializedName("VersionCode")
    var versionCode: Int,

    @SerializedName("VersionName")
    var versionName: String?,

    @Expose
    @SerializedName("ReleaseDate")
    var releaseDate: String?,

    @Expose
    @SerializedName("DisplayName")
    var displayName: String?,

    @Expose
    @SerializedName("Description")
    var description: String?,

    @Expose
    @SerializedName("Icon")
    var icon: String?,

    @Expose
    @SerializedName("CategoryId")
    var categoryId: Long,

    @Expose
    @SerializedName("Category")
    var category: String?,

    @Expose
    @SerializedName("VersionId")
    var versionId: Long,

    @Expose
    @SerializedName("ApplicationDeveloperId")
    var applicationDeveloperId: Long,

    @Expose
    @SerializedName("ApplicationDeveloper")
    var applicationDeveloper: String?,

    @Expose
    @SerializedName("DownloadUrl")
    var downloadUrl: String?,

    @Expose
    @SerializedName("Size")
    var size: Long,

    @Expose
    @SerializedName("AmountOfDownloads")
    var amountOfDownloads: Int,

    @Expose
    @SerializedName("PackageName")
    var packageName: String?,

    @Expose
    @SerializedName("ImagesList")
    var screenshotList: List<String>,

    @Expose
    @SerializedName("Image")
    var headerImage: String?,

    @Expose
    @SerializedName("HiringPrice")
    var hiringInformation: String?,

    @Expose
    @SerializedName("IsSystemApplication")
    var isSystemAplication: String?,

    ) : Parcelable {

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Longs and ints use typed writes, and each nullable string goes through writeString so
        // that readString can return null for it.
        parcel.writeLong(id)
        parcel.writeInt(versionCode)
        parcel.writeString(versionName)
        parcel.writeString(releaseDate)
        parcel.writeString(displayName)
        parcel.writeString(description)
        parcel.writeString(icon)
        parcel.writeLong(categoryId)
        parcel.writeString(category)
        parcel.writeLong(versionId)
        parcel.writeLong(applicationDeveloperId)
        parcel.writeString(applicationDeveloper)
        parcel.writeString(downloadUrl)
        parcel.writeLong(size)
        parcel.writeInt(amountOfDownloads)
        parcel.writeString(packageName)
        // From Q on, the list is written with writeStringList, which matches the readStringList
        // call in readScreenshotList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeStringList(screenshotList)
        } else {
            parcel.writeList(screenshotList)
        }
        parcel.writeString(headerImage)
        parcel.writeString(hiringInformation)
        parcel.writeString(isSystemAplication)
    }

    // Reads in writeToParcel's order. readScreenshotList sits in the list's position, between
    // packageName and headerImage, so the three strings after it line up.
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        readScreenshotList(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgoraApplication> = object : Parcelable.Creator<AgoraApplication> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): AgoraApplication {
                return AgoraApplication(parcel)
            }

            // Used when arrays of this type are unparcelled; every slot starts as null.
            override fun newArray(size: Int): Array<AgoraApplication?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns a new list each time; if the written list was empty, the result is empty.
         */
        @Suppress("DEPRECATION")
        private fun readScreenshotList(parcel: Parcel): List<String> {
            val list = mutableListOf<String>()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // readStringList fills the given list in place, and its contents are then copied
                // into the result.
                val tempList = mutableListOf<String>()
                parcel.readStringList(tempList)
                list.addAll(tempList)
            } else {
                val tempList = mutableListOf<String>()
                // Below Q, the generic readList is used with String's class loader to resolve the
                // elements.
                parcel.readList(tempList, String::class.java.classLoader)
                list.addAll(tempList)
            }
            return list
        }
    }
}
