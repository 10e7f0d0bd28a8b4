package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the credit reversal support type for a specific bank card service ID.
 */
public enum CreditReversalSupportType {
    /**
     * Names the transaction states from which a credit reversal is allowed.
     */
    @SerializedName("Both")
    BOTH,

    @SerializedName("Captured")
    CAPTURED,

    @SerializedName("NotSupported")
    NOT_SUPPORTED,

    @SerializedName("ReadyForCapture")
    READY_FOR_CAPTURE
}
