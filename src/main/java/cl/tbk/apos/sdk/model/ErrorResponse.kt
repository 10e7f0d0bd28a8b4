/*
 * Pairs a nullable message with an integer response code and parcels them as one string followed
 * by one int.
 */
package cl.tbk.apos.sdk.model

import android.os.Parcel
import android.os.Parcelable

class ErrorResponse(
    val glosaRespuesta: String?,
    val codigoRespuesta: Int
) : Parcelable {
    /**
     * The read order, string then int, must mirror writeToParcel, or the values would be taken
     * from the wrong slots.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(glosaRespuesta)
        parcel.writeInt(codigoRespuesta)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ErrorResponse> {
        override fun createFromParcel(parcel: Parcel): ErrorResponse {
            return ErrorResponse(parcel)
        }

        override fun newArray(size: Int): Array<ErrorResponse?> {
            return arrayOfNulls(size)
        }
    }
}
