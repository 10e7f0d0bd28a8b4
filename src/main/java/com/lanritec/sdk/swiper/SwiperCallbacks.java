/*
 * Events a swiper controller raises toward the app, split into device and card events and EMV
 * prompts. Card data reaches the app as ICardSwipeData through onSwipeDetected and
 * onRequestOnlineProcessing, and the EMV request names line up with the send methods on
 * ISwiperController.
 */
package com.lanritec.sdk.swiper;

import com.lanritec.sdk.swiper.enums.DisplayText;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Callback interface to monitor execution of SwiperController.
 */
public interface SwiperCallbacks {

    // Swiper Events
    // =============

    void onDeviceConnected();
    /**
     * isFallback is the only detail passed with this event.
     */
    void onDeviceHere(boolean isFallback);
    void onNoDeviceFound();

    void onCardDetected();
    void onSwipeDetected(ICardSwipeData swipeData);

    void onError(SwiperError error);

    void onReadyForCard();
    void onDeviceDisconnected();

    void onRequestSetAmount();
    void onRequestOnlineProcessing(ICardSwipeData swipeData);

    //region EMV callbacks

    void onRequestDisplayText(DisplayText displayText);
    void onRequestApplicationSelection(ArrayList<String> appList);
    void onRequestPinEntry();
    void onPinEncrypted(String pinBlock, String pinKsn);
    void onRequestVerifyId(String displayValue);
    void onRequestFinalConfirmation(BigDecimal amount);
    /**
     * The second argument is named approvalCode here but authCode in LoggedSwiperCallbacks; both
     * receive the same string.
     */
    void onReturnEmvTransactionResult(TransactionResult result, String approvalCode);

    //endregion
}
