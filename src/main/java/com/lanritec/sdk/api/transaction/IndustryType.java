/*
 * Lists the industry categories a transaction can declare, each bound by @SerializedName to the
 * exact string Gson reads and writes in JSON.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum IndustryType {
    @SerializedName("Ecommerce")
    ECOMMERCE,
    @SerializedName("MOTO")
    MOTO,
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Restaurant")
    RESTAURANT,
    @SerializedName("Retail")
    RETAIL
}
