package com.lanritec.sdk.swiper.enums;

/**
 * Enum used to define the type of transaction to be captured.
 */
public enum CaptureMode {
  SWIPE,
  TAP,
  SWIPE_OR_INSERT }
