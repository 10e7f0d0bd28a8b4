package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * An SDK Representation of Transaction Code values for the requested transaction.
 */
public enum TransactionCode {
    /**
     * Gson maps these constants to the strings "NotSet" and "Override".
     */
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Override")
    OVERRIDE
}
