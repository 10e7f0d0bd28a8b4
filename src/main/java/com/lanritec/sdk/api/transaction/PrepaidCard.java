/*
 * Three-valued prepaid flag whose JSON strings are Yes, No and NotSet.
 */
package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

public enum PrepaidCard {
    @SerializedName("No")
    NO,
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Yes")
    YES
}
