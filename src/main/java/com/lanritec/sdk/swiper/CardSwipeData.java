/*
 * Mutable holder for one card read. Plain setters fill the card, device and track strings plus
 * three flags, and the ICardSwipeData getters read them back. No field is checked or derived, so
 * any field never set stays null, or false for the flags. Callers that hold only the interface see
 * a subset: the three encrypted-track fields and the card-inserted flag are reachable only through
 * this concrete class.
 */
package com.lanritec.sdk.swiper;

public class CardSwipeData implements ICardSwipeData {
    private String mExpirationYear;
    private String mExpirationMonth;
    private String mMaskedPan;
    private String mCardSequenceNumber;
    private String mCardholderName;
    private String mKsn;
    private String mDeviceSerialNumber;
    private String mTrack1;
    private String mTrack2;
    /**
     * mEncTracks, mEncTracks1 and mEncTracks2 are independent fields; setting one neither fills
     * nor clears the others.
     */
    private String mEncTracks;
    private String mEncTracks1;
    private String mEncTracks2;
    /**
     * Backs both getTlvData, the interface method, and getTlv, so either getter returns whatever
     * setTlv last stored.
     */
    private String mTlv;
    private boolean mIsIcc;
    private boolean mIsFallback;
    private boolean mIsCardInserted;

    public String getEncTracks1() {
        return mEncTracks1;
    }

    public void setEncTracks1(String encTracks1) {
        mEncTracks1 = encTracks1;
    }

    /**
     * This accessor pair keeps the field's m prefix in its name, unlike every other accessor here,
     * so callers must use getmEncTracks and setmEncTracks exactly.
     */
    public String getmEncTracks() {
        return mEncTracks;
    }

    public void setmEncTracks(String mEncTracks) {
        this.mEncTracks = mEncTracks;
    }

    public String getEncTracks2() {
        return mEncTracks2;
    }

    public void setEncTracks2(String encTracks2) {
        mEncTracks2 = encTracks2;
    }

    public String getMaskedPan() {
        return mMaskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        mMaskedPan = maskedPan;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }

    public String getExpirationYear() {
        return mExpirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        mExpirationYear = expirationYear;
    }

    public String getExpirationMonth() {
        return mExpirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        mExpirationMonth = expirationMonth;
    }

    public String getTrack1() {
        return mTrack1;
    }

    public void setTrack1(String track1) {
        mTrack1 = track1;
    }

    public String getTrack2() {
        return mTrack2;
    }

    public void setTrack2(String track2) {
        mTrack2 = track2;
    }

    public String getKsn() {
        return mKsn;
    }

    public void setKsn(String ksn) {
        mKsn = ksn;
    }

    public String getCardSequenceNumber() {
        return mCardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        mCardSequenceNumber = cardSequenceNumber;
    }

    public String getDeviceSerialNumber() {
        return mDeviceSerialNumber;
    }

    /**
     * Returns the same field as getTlv; there is no setter under this name, so setTlv is what
     * fills it.
     */
    @Override
    public String getTlvData() {
        return mTlv;
    }

    public boolean isIcc() {
        return mIsIcc;
    }

    public void setIsIcc(boolean isIcc) {
        mIsIcc = isIcc;
    }

    public boolean isFallback() {
        return mIsFallback;
    }

    public void setIsFallback(boolean isFallback) {
        mIsFallback = isFallback;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        mDeviceSerialNumber = deviceSerialNumber;
    }

    /**
     * Not declared in ICardSwipeData, so only code holding a CardSwipeData, not the interface, can
     * read this flag.
     */
    public boolean isCardInserted() {
        return mIsCardInserted;
    }

    public void setIsCardInserted(boolean isCardInserted) {
        mIsCardInserted = isCardInserted;
    }

    public String getTlv() {
        return mTlv;
    }

    public void setTlv(String tlv) {
        mTlv = tlv;
    }
}
