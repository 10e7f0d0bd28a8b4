/*
 * Maps payment application identifiers between enum constants and their string codes, and lets
 * them pass between Android components as a Parcelable. Writing stores only the string code.
 * Reading goes back through fromString, so a code that no constant matches, or a null string,
 * comes back as UNKNOWN instead of failing.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

enum class PaymentApplicationId(val value: String) : Parcelable {
    DUMMY("dummy"),
    SANTANDER("santander"),
    MPOS("mposredsys"),
    GETNET("getnet"),
    UNICAJA("unicaja"),
    IBERCAJA("ibercaja"),
    INGENICO("ingenico"),
    UNKNOWN("");

    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Scans all constants for an exact, case-sensitive match on value. For example, "getnet"
         * gives GETNET, while "GETNET" or "other" gives UNKNOWN.
         */
        fun fromString(value: String): PaymentApplicationId {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentApplicationId> =
            object : Parcelable.Creator<PaymentApplicationId> {
                override fun createFromParcel(parcel: Parcel): PaymentApplicationId {
                    return fromString(parcel.readString() ?: "")
                }

                override fun newArray(size: Int): Array<PaymentApplicationId?> = arrayOfNulls(size)
            }
    }
}
