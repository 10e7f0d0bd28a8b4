/*
 * Read-only view of a card read passed to swiper callbacks, exposing card, track, TLV and
 * ICC/fallback data without setters.
 */
package com.lanritec.sdk.swiper;

public interface ICardSwipeData {

    String getMaskedPan();
    String getCardholderName();
    String getExpirationYear();
    String getExpirationMonth();
    String getTrack1();
    String getTrack2();
    String getKsn();
    String getCardSequenceNumber();
    String getDeviceSerialNumber();
    String getTlvData();
    boolean isIcc();
    boolean isFallback();
}
