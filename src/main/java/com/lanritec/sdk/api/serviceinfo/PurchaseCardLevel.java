package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the purchase card information for the service.
 */
public enum PurchaseCardLevel {
    /**
     * The constants are declared in the order Level1, Level2, Level3, NotSet, with NotSet last.
     */
    @SerializedName("Level1")
    LEVEL_1,

    @SerializedName("Level2")
    LEVEL_2,

    @SerializedName("Level3")
    LEVEL_3,

    @SerializedName("NotSet")
    NOT_SET
}
