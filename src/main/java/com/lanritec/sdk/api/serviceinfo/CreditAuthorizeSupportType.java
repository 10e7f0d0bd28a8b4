package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the credit authorize support type for a specific bank card service ID.
 */
public enum CreditAuthorizeSupportType {
    /**
     * The Gson names must match the server strings exactly; an unknown string parses to null.
     */
    @SerializedName("AuthorizeAndCaptureOnly")
    AUTHORIZE_AND_CAPTURE_ONLY,

    @SerializedName("AuthorizeOnly")
    AUTHORIZE_ONLY,

    @SerializedName("Both")
    BOTH
}
