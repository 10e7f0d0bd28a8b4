/*
 * Holds three nullable strings for a response and parcels them in declaration order.
 */
package cl.tbk.apos.sdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The fields are var, so they can change after construction; writeToParcel writes whatever they
 * hold at the moment it is called.
 */
class ProcesoResponse(
    var codigoRespuesta: String?,
    var codigoComercio: String?,
    var terminalId: String?,
) : Parcelable {
    /**
     * Reads codigoRespuesta, codigoComercio and terminalId in that order, matching writeToParcel
     * position by position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codigoRespuesta)
        parcel.writeString(codigoComercio)
        parcel.writeString(terminalId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProcesoResponse> {
        override fun createFromParcel(parcel: Parcel): ProcesoResponse {
            return ProcesoResponse(parcel)
        }

        override fun newArray(size: Int): Array<ProcesoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
