/*
 * Encryption types that Gson maps to and from the annotated JSON names, such as "NotSet" for
 * NOT_SET.
 */
package com.lanritec.sdk.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * Declares an application's encryption type.
 */
public enum EncryptionType {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("IPADV1Compatible")
    IPAD_V1_COMPATIBLE,
    @SerializedName("MagneSafeV4V5Compatible")
    MAGNESAFE_V4V5_COMPATIBLE,
}
