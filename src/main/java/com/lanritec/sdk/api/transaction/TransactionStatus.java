/*
 * Maps the Gson status strings to three constants for transaction replies.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum TransactionStatus {
    @SerializedName("Failure")
    FAILURE,
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Successful")
    SUCCESSFUL
}
