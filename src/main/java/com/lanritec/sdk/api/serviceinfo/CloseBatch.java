package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the close batch support type for a specific bank card service ID.
 */
public enum CloseBatch {
    /**
     * Required differs from Supported in that batches must be closed explicitly.
     */
    @SerializedName("NotSet")
    NOT_SET,

    @SerializedName("NotSupported")
    NOT_SUPPORTED,

    @SerializedName("Required")
    REQUIRED,

    @SerializedName("Supported")
    SUPPORTED
}
