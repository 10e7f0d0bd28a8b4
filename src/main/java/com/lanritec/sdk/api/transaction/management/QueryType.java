package com.lanritec.sdk.api.transaction.management;

import com.google.gson.annotations.SerializedName;

/**
 * Enum for whether to use boolean OR or boolean AND for querring the transactions.
 *
 */
public enum QueryType {

    @SerializedName("AND")
    AND,

    @SerializedName("OR")
    OR
}
