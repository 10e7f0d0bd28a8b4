/*
 * Implements every SwiperCallbacks event by writing one line to iM3Logger and doing nothing else,
 * so subclasses can override only the events they care about. The two events that carry card data,
 * onSwipeDetected and onRequestOnlineProcessing, route it through logCardSwipeData. The other
 * events log a fixed message or the plain value they receive, except that the PIN block, PIN key
 * serial and application list are not logged.
 */
package com.lanritec.sdk.swiper;

import com.lanritec.sdk.swiper.enums.DisplayText;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;
import com.lanritec.sdk.utils.iM3Logger;

import java.math.BigDecimal;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class LoggedSwiperCallbacks implements SwiperCallbacks {
    /**
     * The tag comes from the SwiperCallbacks interface, not this class, and is protected so
     * subclasses log under the same tag.
     */
    protected static final String TAG = SwiperCallbacks.class.getSimpleName();

    @Override
    public void onDeviceConnected() {
        iM3Logger.i(TAG, "Swiper device plugged in.");
    }

    @Override
    public void onDeviceHere(boolean isFallback) {
        iM3Logger.i(TAG, "Swiper here: " + isFallback);
    }

    @Override
    public void onNoDeviceFound() {
        iM3Logger.i(TAG, "No swiper device found.");
    }

    @Override
    public void onCardDetected() {
        iM3Logger.i(TAG, "Swipe detected.");
    }

    @Override
    public void onSwipeDetected(ICardSwipeData swipeData) {
        iM3Logger.i(TAG, "Swiper decode completed.");
        // logCardSwipeData prints the masked PAN and device serial as returned, and shows name,
        // expiry and both tracks as **** when present or null when absent.
        logCardSwipeData(swipeData);
    }

    @Override
    public void onError(SwiperError error) {
        // Logged at warning level; the other events log at info, except onReadyForCard at debug.
        iM3Logger.w(TAG, "Swiper error: " + error);
    }

    @Override
    public void onReadyForCard() {
        iM3Logger.d(TAG, "onReadyForCard");
    }

    @Override
    public void onDeviceDisconnected() {
        iM3Logger.i(TAG, "Swiper device unplugged.");
    }

    @Override
    public void onRequestSetAmount() {
        iM3Logger.i(TAG, "Swiper is requesting the transaction amount.");
    }

    @Override
    public void onRequestOnlineProcessing(ICardSwipeData swipeData) {
        iM3Logger.i(TAG, "Swiper is requesting online processing of the card data.");
        logCardSwipeData(swipeData);
    }

    //region EMV callbacks

    @Override
    public void onRequestDisplayText(DisplayText displayText) {
        // Calls getSuggestedText on displayText directly, so a null argument throws
        // NullPointerException here.
        iM3Logger.i(TAG, "Swiper is requesting text be displayed: " + displayText.getSuggestedText());
    }

    @Override
    public void onRequestApplicationSelection(ArrayList<String> appList) {
        // Only the request is logged; the entries of appList are not.
        iM3Logger.i(TAG, "Swiper is requesting application selection.");
    }

    @Override
    public void onRequestPinEntry() {
        iM3Logger.i(TAG, "Swiper is requesting PIN entry.");
    }

    @Override
    public void onPinEncrypted(String pinBlock, String pinKsn) {
        // Neither the PIN block nor its key serial is written to the log.
        iM3Logger.i(TAG, "Swiper has finished PIN encryption.");
    }

    @Override
    public void onRequestVerifyId(String displayValue) {
        iM3Logger.i(TAG, "Swiper is requesting ID verification: " + displayValue);
    }

    @Override
    public void onRequestFinalConfirmation(BigDecimal amount) {
        // amount.toString() is called directly, so a null amount throws NullPointerException.
        iM3Logger.i(TAG, "Swiper is requesting final amount confirmation: " + amount.toString());
    }

    @Override
    public void onReturnEmvTransactionResult(TransactionResult result, String authCode) {
        // Result and auth code are joined with an empty string, so they print run together, for
        // example APPROVED followed directly by 123456 as APPROVED123456.
        iM3Logger.i(TAG, "Swiper is returning the EMV transaction result: " + result + "" + authCode);
    }

    //endregion

    //region Helpers

    private void logCardSwipeData(ICardSwipeData swipeData) {
        // Raw track data is cardholder data and is never written to the log
        iM3Logger.i(TAG, "CardSwipeData{" +
                "mMaskedPan='" + swipeData.getMaskedPan() + '\'' +
                ", mCardholderName='" + (swipeData.getCardholderName() != null ? "****" : null) + '\'' +
                ", mExpirationYear='" + (swipeData.getExpirationYear() != null ? "****" : null) + '\'' +
                ", mExpirationMonth='" + (swipeData.getExpirationMonth() != null ? "****" : null) + '\'' +
                ", mTrack1='" + (swipeData.getTrack1() != null ? "****" : null) + '\'' +
                ", mTrack2='" + (swipeData.getTrack2() != null ? "****" : null) + '\'' +
                ", mDeviceSerialNumber='" + swipeData.getDeviceSerialNumber() + '\'' +
                '}');
    }

    //endregion
}
