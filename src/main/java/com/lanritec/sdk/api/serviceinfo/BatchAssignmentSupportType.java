package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the batch assignment support type for a specific bank card service ID.
 */
public enum BatchAssignmentSupportType {
    /**
     * NotSet is the value for a service that reports no batch assignment setting.
     */
    @SerializedName("NotSet")
    NOT_SET,

    @SerializedName("NotSupported")
    NOT_SUPPORTED,

    @SerializedName("Supported")
    SUPPORTED,

    @SerializedName("SupportedWithCaptureAll")
    SUPPORTED_WITH_CAPTURE_ALL
}
