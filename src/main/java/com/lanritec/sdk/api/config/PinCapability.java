/*
 * PIN capability values, each read and written by Gson under its annotated JSON name, so JSON
 * "PINSupported" maps to PIN_SUPPORTED.
 */
package com.lanritec.sdk.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * Declares an application's Pin Capability.
 */
public enum PinCapability {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("PINNotSupported")
    PIN_NOT_SUPPORTED,
    @SerializedName("PINPadInoperative")
    PIN_PAD_INOPERATIVE,
    @SerializedName("PINSupported")
    PIN_SUPPORTED,
    @SerializedName("PINVerifiedByDevice")
    PIN_VERIFIED_BY_DEVICE,
    @SerializedName("Unknown")
    UNKNOWN
}
