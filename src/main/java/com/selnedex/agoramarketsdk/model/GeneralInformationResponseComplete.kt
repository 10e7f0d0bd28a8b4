/*
 * Carries the same terminal, commerce, activation, feature and pending-document values as the
 * plain response model, plus an optional ExtraData string, and flattens them into an Android
 * Parcel. writeToParcel writes the fields one by one, and the parcel constructor reads them in the
 * same sequence, ending with extraData. CREATOR rebuilds instances through that constructor.
 * Whenever a property is added or moved, both methods must change together.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

/**
 * identifiedUser has a default but extraData after it does not, so a Kotlin caller who relies on
 * that default must pass extraData by name.
 */
class GeneralInformationResponseComplete(@SerializedName("TerminalInformation") var terminalInformation: TerminalInformation,
                                 @SerializedName("CommerceInformation") var commerceInformation: CommerceInformation,
                                 @SerializedName("IsActivated") val isActivated: Boolean,
                                 @SerializedName("AvailableFeatures") var availableFeatures: List<Feature>,
                                 @SerializedName("PendingAcceptanceDocuments") var pendingAcceptanceDocuments: List<PendingAcceptanceDocuments>,
                                 var identifiedUser: Boolean = false,
                                 @SerializedName("ExtraData") var extraData: String?
) : Parcelable {
    /**
     * The read order is fixed by writeToParcel. A missing terminal or commerce object throws
     * TypeCastException, so those properties are never null.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(TerminalInformation.javaClass.classLoader)
                    ?: throw TypeCastException("null cannot be cast to non-null type com.selnedex.agoramarketsdk.model.TerminalInformation"),
            parcel.readParcelable(CommerceInformation.javaClass.classLoader)
                    ?: throw TypeCastException("null cannot be cast to non-null type com.selnedex.agoramarketsdk.model.CommerceInformation"),
            parcel.readInt() == 1,
            ArrayList<Feature>().also {
                // Both lists are read into fresh ArrayLists: via readParcelableList on Q and
                // later, and via readList with the element class loader otherwise.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    parcel.readParcelableList(it, Feature::class.java.classLoader)
                } else {
                    parcel.readList(it, Feature::class.java.classLoader)
                }
            },
            ArrayList<PendingAcceptanceDocuments>()
                    .also {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            parcel.readParcelableList(it, PendingAcceptanceDocuments::class.java.classLoader)
                        } else {
                            parcel.readList(it, PendingAcceptanceDocuments::class.java.classLoader)
                        }
                    },
            parcel.readInt() == 1,
            parcel.readString()
    )

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(terminalInformation, flags)
        parcel.writeParcelable(commerceInformation, flags)
        parcel.writeByte(if (isActivated) 1 else 0)
        // The list encoding depends on the same SDK check used when reading, so both sides agree
        // on the format on any one device.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            parcel.writeParcelableList(availableFeatures, flags)
            parcel.writeParcelableList(pendingAcceptanceDocuments, flags)
        } else {
            parcel.writeList(availableFeatures)
            parcel.writeList(pendingAcceptanceDocuments)
        }
        parcel.writeByte(if (identifiedUser) 1 else 0)
        // A null extraData is written as a null-string marker, so the reader gets null back rather
        // than an empty string.
        parcel.writeString(extraData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeneralInformationResponseComplete> = object : Parcelable.Creator<GeneralInformationResponseComplete> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): GeneralInformationResponseComplete {
                return GeneralInformationResponseComplete(parcel)
            }

            // Returns an array of nulls of the requested size for the platform to fill.
            override fun newArray(size: Int): Array<GeneralInformationResponseComplete?> {
                return arrayOfNulls(size)
            }
        }
    }
}
