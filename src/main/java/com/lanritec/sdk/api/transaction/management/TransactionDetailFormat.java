/*
 * Selects the detail format for a transaction query, which Gson writes as "CWSTransaction" or
 * "SerializedCWS".
 */
package com.lanritec.sdk.api.transaction.management;

import com.google.gson.annotations.SerializedName;

public enum TransactionDetailFormat {
    @SerializedName("CWSTransaction")
    CWS_TRANSACTION,

    @SerializedName("SerializedCWS")
    SERIALIZED_CWS
}
