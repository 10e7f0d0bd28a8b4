/*
 * Listener for a card transaction. A caller implements it to hear about card reader connection and
 * discovery, and about prompts that need user input: application choice, amount, confirmation, PIN
 * and ID check. It also reports card insertion or swipe with the track data, and the final outcome
 * as either a transaction error or a result with the bank card response.
 */
package com.lanritec.sdk.api;

import com.lanritec.sdk.api.transaction.auth.BankCardTransactionResponse;
import com.lanritec.sdk.swiper.enums.TransactionResult;

import java.math.BigDecimal;
import java.util.ArrayList;

public interface TransactionCallbacks {
    void onDeviceConnected();

    void onDeviceDisconnected();

    void onNoDeviceFound();

    void onRequestApplicationSelection(final ArrayList<String> aidList);

    void onRequestSetAmount();

    void onRequestAmountConfirmation(final BigDecimal amount);

    void onRequestOverrideConfirmation();

    void onRequestPinEntry();

    void onRequestVerifyId();

    void onWaitingForCard();

    void onCardInserted();

    void onCardSwiped(final String track1, final String track2, final String track3, final String serviceCode);

    void onTransactionError(final LanriTecApi.TransactionError error);

    void onTransactionCompleted(final TransactionResult result, final BankCardTransactionResponse response);

}
