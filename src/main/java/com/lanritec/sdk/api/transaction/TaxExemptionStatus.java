package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * An SDK representation of the acceptable tax exemption status values.
 */
public enum TaxExemptionStatus {
    /**
     * Each annotation is the exact string the service expects; the constant names may differ from
     * it.
     */
    @SerializedName("Exempt")
    EXEMPT,
    @SerializedName("NotExemptTaxInfoNotProvided")
    NOT_EXEMPT_NO_TAX_INFO,
    @SerializedName("NotExemptTaxInfoProvided")
    NOT_EXEMPT_TAX_INFO_PROVIDED,
    @SerializedName("NotSet")
    NOT_SET
}
