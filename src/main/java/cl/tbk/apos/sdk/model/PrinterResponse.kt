/*
 * Wraps one integer printer status so it can be passed as a Parcel; the stream holds that int and
 * nothing else.
 */
package cl.tbk.apos.sdk.model

import android.os.Parcel
import android.os.Parcelable

class PrinterResponse(
    val status: Int,
) : Parcelable {
    /**
     * Nothing restricts status to a known code, so any int passes through the parcel unchanged.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrinterResponse> {
        override fun createFromParcel(parcel: Parcel): PrinterResponse {
            return PrinterResponse(parcel)
        }

        override fun newArray(size: Int): Array<PrinterResponse?> {
            return arrayOfNulls(size)
        }
    }
}
