/*
 * Commands an app issues to a card reader: look for it, start and stop capture, supply amounts,
 * release it, and answer EMV prompts. The send methods carry the app's replies; their names line
 * up with the request callbacks in SwiperCallbacks.
 */
package com.lanritec.sdk.swiper;

import com.lanritec.sdk.swiper.enums.CaptureMode;
import com.lanritec.sdk.swiper.enums.CaptureType;
import com.lanritec.sdk.swiper.enums.CurrencyCode;
import com.lanritec.sdk.swiper.enums.TransactionType;

import java.math.BigDecimal;

public interface ISwiperController {

    // Swiper Controller
    // =================
    void checkForSwiper();

    void startSwiper(CaptureMode captureMode, CaptureType captureType);
    void stopSwiper();
    void setAmount(BigDecimal transactionAmount, BigDecimal cashbackAmount, CurrencyCode currencyCode, TransactionType transactionType);

    // Other
    // =====

    boolean isEmvSwiper();
    boolean isContactlessSupported();
    void releaseSwiper();
    void setForcedFallback(boolean forceFallback);

    //region EMV callbacks

    void sendApplicationSelection(int applicationIndex);
    void sendVerifyIdResult(boolean isIdCorrect);
    void sendFinalConfirmationResult(boolean isConfirmed);
    /**
     * Takes the PIN key serial first and the encrypted PIN second, the reverse of
     * onPinEncrypted(pinBlock, pinKsn).
     */
    void sendPinEntryResult(String pinKsn, String encPin);
    void sendOnlineProcessingResult(String kernelApdu, String scriptApdu, String authCode,
    	String textResponse, boolean isApproved);

    //endregion
}
