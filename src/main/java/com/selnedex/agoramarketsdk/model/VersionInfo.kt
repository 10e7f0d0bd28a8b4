/*
 * Carries four nullable version strings, one for the app and one each for the service, store and
 * client SDK parts, keyed for Gson by the same names as the properties. writeToParcel and the
 * Parcel constructor move them in one fixed order, app first and client last, and that order alone
 * tells the fields apart in the Parcel. CREATOR rebuilds instances through the constructor.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi
import com.google.gson.annotations.SerializedName

class VersionInfo(
        @SerializedName("versionAppAgora")
        var versionAppAgora: String?,
        @SerializedName("versionSdkServiceAgora")
        var versionSdkServiceAgora: String?,
        @SerializedName("versionSdkStoreAgora")
        var versionSdkStoreAgora: String?,
        @SerializedName("versionSdkClientAgora")
        var versionSdkClientAgora: String?
)  : Parcelable {
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString also takes null, so an unset version needs no extra flag.
        parcel.writeString(versionAppAgora)
        parcel.writeString(versionSdkServiceAgora)
        parcel.writeString(versionSdkStoreAgora)
        parcel.writeString(versionSdkClientAgora)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionInfo> = object : Parcelable.Creator<VersionInfo> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): VersionInfo {
                return VersionInfo(parcel)
            }

            override fun newArray(size: Int): Array<VersionInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
