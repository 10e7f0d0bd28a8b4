/*
 * Reads the next parcel string; a null throws NullPointerException carrying message.
 */
package com.alnolix.emea.iberia.ingenicopaymentservice

import android.os.Parcel

object ParcelStringReader {
    fun readNonNullString(parcel: Parcel, message: String): String {
        return parcel.readString() ?: throw NullPointerException(message)
    }
}
