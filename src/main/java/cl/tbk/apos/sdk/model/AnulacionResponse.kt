/*
 * Holds six nullable string fields of a response and passes them through an Android Parcel. The
 * Parcel constructor reads the strings in exactly the order writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor.
 */
package cl.tbk.apos.sdk.model

import android.os.Parcel
import android.os.Parcelable

class AnulacionResponse(
    val codigoComercio: String?,
    val terminalID: String?,
    val codigoAutorizacion: String?,
    val numeroOperacion: String?,
    val codigoRespuesta: String?,
    val glosaRespuesta: String?
) : Parcelable {

    /**
     * Reads are positional, so reordering this list or writeToParcel without the other would shift
     * values into the wrong fields, for example terminalID into codigoComercio.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codigoComercio)
        parcel.writeString(terminalID)
        parcel.writeString(codigoAutorizacion)
        parcel.writeString(numeroOperacion)
        parcel.writeString(codigoRespuesta)
        parcel.writeString(glosaRespuesta)
    }

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnulacionResponse> {
        override fun createFromParcel(parcel: Parcel): AnulacionResponse {
            return AnulacionResponse(parcel)
        }

        override fun newArray(size: Int): Array<AnulacionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
