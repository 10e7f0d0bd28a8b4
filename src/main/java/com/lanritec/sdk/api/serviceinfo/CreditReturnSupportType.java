package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the credit return support type for a specific bank card service ID.
 */
public enum CreditReturnSupportType {
    /**
     * Linked returns refer to an earlier transaction; Standalone ones do not.
     */
    @SerializedName("Both")
    BOTH,

    @SerializedName("Linked")
    LINKED,

    @SerializedName("Standalone")
    STANDALONE,

    @SerializedName("Unsupported")
    UNSUPPORTED
}
