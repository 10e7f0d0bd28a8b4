package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the pin debit undo support type for a specific bank card service ID.
 */
public enum PinDebitUndoSupportType {
    /**
     * An unrecognized server string parses to null, not to NotSupported.
     */
    @SerializedName("NotSupported")
    NOT_SUPPORTED,

    @SerializedName("Supported")
    SUPPORTED
}
