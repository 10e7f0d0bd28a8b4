/*
 * Holds the terminal, commerce, activation, feature and pending-document data of a Gson-mapped
 * response and lets it pass between Android components as a Parcelable. writeToParcel writes the
 * fields in this order: terminal, commerce, activation flag, feature list, pending documents,
 * identified-user flag. The parcel constructor reads them back in that same order. CREATOR is how
 * the platform rebuilds an instance, and it hands the parcel straight to that constructor.
 */
package com.selnedex.agoramarketsdk.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import com.google.gson.annotations.SerializedName

class GeneralInformationResponse(@SerializedName("TerminalInformation") var terminalInformation: TerminalInformation,
                                 @SerializedName("CommerceInformation") var commerceInformation: CommerceInformation,
                                 @SerializedName("IsActivated") val isActivated: Boolean,
                                 @SerializedName("AvailableFeatures") var availableFeatures: List<Feature>,
                                 @SerializedName("PendingAcceptanceDocuments") var pendingAcceptanceDocuments: List<PendingAcceptanceDocuments>,
                                 var identifiedUser: Boolean = false
) : Parcelable {
    /**
     * A Parcel keeps no field names, so each read takes the next value written, and any reordering
     * here must be matched in writeToParcel. A null terminal or commerce object throws
     * TypeCastException instead of producing a half-built response.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(TerminalInformation.javaClass.classLoader)
                    ?: throw TypeCastException("null cannot be cast to non-null type com.selnedex.agoramarketsdk.model.TerminalInformation"),
            parcel.readParcelable(CommerceInformation.javaClass.classLoader)
                    ?: throw TypeCastException("null cannot be cast to non-null type com.selnedex.agoramarketsdk.model.CommerceInformation"),
            parcel.readInt() == 1,
            ArrayList<Feature>().also {
                // Each list is filled in place into a new ArrayList. On Q and later the branch
                // uses readParcelableList, and otherwise readList with the element class loader.
                // The branch must agree with the one taken in writeToParcel.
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
                parcel.readInt() == 1
            )

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nested objects are flattened by their own writeToParcel, so their types must be
        // Parcelable as well.
        parcel.writeParcelable(terminalInformation, flags)
        parcel.writeParcelable(commerceInformation, flags)
        parcel.writeByte(if (isActivated) 1 else 0)
        // The same SDK check as in the parcel constructor picks how both lists are written, so the
        // reader and writer use the same list format on a given device.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            parcel.writeParcelableList(availableFeatures, flags)
            parcel.writeParcelableList(pendingAcceptanceDocuments, flags)
        } else {
            parcel.writeList(availableFeatures)
            parcel.writeList(pendingAcceptanceDocuments)
        }
        parcel.writeByte(if (identifiedUser) 1 else 0)
    }

    /**
     * 0 declares that the flattened form contains no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeneralInformationResponse> = object : Parcelable.Creator<GeneralInformationResponse> {
            @RequiresApi(Build.VERSION_CODES.Q)
            override fun createFromParcel(parcel: Parcel): GeneralInformationResponse {
                return GeneralInformationResponse(parcel)
            }

            // The platform uses this to allocate arrays of this type; every slot starts as null.
            override fun newArray(size: Int): Array<GeneralInformationResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
