/*
 * Gson maps each constant to the JSON string in its SerializedName, so renaming a Java constant
 * leaves parsing unchanged.
 */
package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

public enum QueryRejectedSupportType{
    @SerializedName("NotSupported")
    NOT_SUPPORTED,
    @SerializedName("SupportedWithDateRange")
    SUPPORTED_WITH_DATE_RANGE,
    @SerializedName("SupportedWithSpecificDate")
    SUPPORTED_WITH_SPECIFIC_DATE
}
