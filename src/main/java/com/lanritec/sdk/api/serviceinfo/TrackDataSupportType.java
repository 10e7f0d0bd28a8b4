package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Track data capability; the strings in SerializedName must match the service values exactly for
 * Gson to map them.
 */
public enum TrackDataSupportType{
    @SerializedName("Both")
    BOTH,
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("NotSupported")
    NOT_SUPPORTED,
    @SerializedName("Track1")
    TRACK_1,
    @SerializedName("Track2")
    TRACK_2
}
