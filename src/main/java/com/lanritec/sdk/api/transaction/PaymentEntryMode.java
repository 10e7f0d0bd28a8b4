/*
 * Lists the payment entry modes. The JSON name of TRACK_DATA_FROM_MSR is Track2DataFromMSR, not a
 * copy of the constant name.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum PaymentEntryMode {

    @SerializedName("Keyed")
    KEYED,
    @SerializedName("Barcode")
    BARCODE,
    @SerializedName("Track2DataFromMSR")
    TRACK_DATA_FROM_MSR,
    @SerializedName("ChipReliable")
    CHIP_RELIABLE
}
