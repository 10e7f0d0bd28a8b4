/*
 * Application locations that Gson maps to each annotated JSON name; UNKNOWN, which has no
 * annotation, uses its constant name.
 */
package com.lanritec.sdk.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * Declares an application's location.
 */
public enum ApplicationLocation {
    @SerializedName("OnPremises")
    ON_PREMISES,
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("OffPremises")
    OFF_PREMISES,
    @SerializedName("HomeInternet")
    HOME_INTERNET,
    UNKNOWN
}
