package com.lanritec.sdk.swiper.enums;

/**
 * Represents the various options for EMV
 * transaction data capture
 */
public enum ProcessingOption {
    START,
    FORCE_ONLINE,
    BATCH_DATA_CAPTURE,
    ONLINE_DATA_CAPTURE
}
