package com.lanritec.sdk.swiper.enums;

/**
 * Represent reason of card interruption in digital swiper app
 */
public enum CardInterruptedStatus {
}
