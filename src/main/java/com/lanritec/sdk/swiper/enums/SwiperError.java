package com.lanritec.sdk.swiper.enums;

/**
 * Encapsulates errors returned by a card swiper.
 */
public enum SwiperError {
    BAD_READ,
    TIMEOUT,
    USE_ICC,

    NOT_SUPPORTED,

    BUSY,
    INVALID_INPUT,

    UNKNOWN,
    CONNECTION_ERROR,
    COMMUNICATION_ERROR,
    INVALID_PIN,
    SWIPE_CARD,
    NOT_ICC
}
