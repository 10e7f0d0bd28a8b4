/*
 * Maps the one- or two-letter codes in a JSON response to named constants. Gson matches each
 * incoming string against the @SerializedName values, so a code such as "F" arrives as
 * APPROVAL_CODE and "NotSet" as NOT_SET.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum ReturnedAci {
    @SerializedName("A")
    BILLING_ADDRESS,
    @SerializedName("C")
    AMOUNT_2,
    @SerializedName("E")
    APPLICATION_ACCOUNT_NUMBER,
    @SerializedName("F")
    APPROVAL_CODE,
    @SerializedName("I")
    DATA_ENCRYPTION_KEY,
    @SerializedName("K")
    BUSINESS_DATE,
    @SerializedName("M")
    PIN_COMMUNICATION_KEY,
    @SerializedName("N")
    CUSTOMER_ID,
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("NQ")
    NQ,
    @SerializedName("P")
    DRAFT_CAPTURE_FLAG,
    @SerializedName("R")
    CARD_TYPE,
    @SerializedName("S")
    INVOICE_NUMBER,
    @SerializedName("T")
    INVOICE_NUMBER_ORIGINAL,
    @SerializedName("V")
    MAIL_DOWNLOAD_KEY,
    @SerializedName("W")
    MAIL_DOWNLOAD_TEXT_,
    @SerializedName("T")
    POSTAL_CODE
}
