package com.lanritec.sdk.swiper.enums;

/**
 * Represent different capture types supported by digital swiper
 */
public enum CaptureType {
    AUTH_ONLY,
    AUTH_AND_CAPTURE,
    RETURN_UNLINKED
}
