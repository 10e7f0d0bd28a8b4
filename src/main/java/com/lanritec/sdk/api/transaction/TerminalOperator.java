package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * An SDK representation of acceptable values for the operator
 * of the terminal.
 */
public enum  TerminalOperator {
    /**
     * The annotation strings are what Gson writes and expects in JSON; the constant names are only
     * used in Java.
     */
    @SerializedName("NotSet")
    NOTSET,
    @SerializedName("CustOp")
    CUSTOP,
    @SerializedName("CardAcceptorOp")
    CARDACCEPTOROP,
    @SerializedName("Admin")
    ADMIN,

}
