package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * defines the partial approval support type for a specific bank card service ID.
 */
public enum PartialApprovalSupportType {
    /**
     * The two Disabled values distinguish whether partial approval is always supported or is not
     * supported.
     */
    @SerializedName("DisabledAlwaysSupported")
    DISABLED_ALWAYS_SUPPORTED,

    @SerializedName("DisabledNotSupported")
    DISABLED_NOT_SUPPORTED,

    @SerializedName("Enabled")
    ENABLED
}
