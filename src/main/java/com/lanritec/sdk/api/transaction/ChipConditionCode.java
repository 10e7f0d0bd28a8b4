/*
 * Chip condition codes that Gson writes as the strings 0, 1 and 2.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum ChipConditionCode {
    @SerializedName("0")
    MSR_NOT_CHIP,
    @SerializedName("1")
    MSE_CHIP_CARD_OVERRIDE,
    @SerializedName("2")
    MSR_CHIP_FAILURE
}
