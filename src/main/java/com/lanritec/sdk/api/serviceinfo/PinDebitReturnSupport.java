package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the pin debit return support type for a specific bank card service ID.
 */
public enum PinDebitReturnSupport {
    /**
     * These constants mirror CreditReturnSupportType but apply to PIN debit returns.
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
