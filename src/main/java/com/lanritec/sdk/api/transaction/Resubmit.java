/*
 * Resubmission setting with four JSON values, in which NotSet and Unspecified are separate
 * constants rather than one.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum Resubmit {
    @SerializedName("NotPermitted")
    NOT_PERMITTED,
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Permitted")
    PERMITTED,
    @SerializedName("Unspecified")
    UNSPECIFIED
}
