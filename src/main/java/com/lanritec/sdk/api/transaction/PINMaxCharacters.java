/*
 * Values for EMVTerminalData's PINMaxCharacters field. Gson writes each constant as its
 * @SerializedName string, so NOTSET appears in JSON as NotSet, while P04 through P12 keep their
 * own names.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum PINMaxCharacters {
    @SerializedName("NotSet")
    NOTSET,
    @SerializedName("None")
    NONE,
    @SerializedName("P04")
    P04,
    @SerializedName("P05")
    P05,
    @SerializedName("P06")
    P06,
    @SerializedName("P07")
    P07,
    @SerializedName("P08")
    P08,
    @SerializedName("P09")
    P09,
    @SerializedName("P10")
    P10,
    @SerializedName("P11")
    P11,
    @SerializedName("P12")
    P12
}
