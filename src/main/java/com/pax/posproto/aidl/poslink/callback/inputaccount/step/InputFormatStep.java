/*
 * Reports a secure input format error by sending the fixed event string
 * SECURITY_INPUT_FORMAT_ERROR to the stored CardEventListener; callbackData and the PosCallback
 * are not read.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.PosCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

/**
 * Reports a secure input format error to the card event listener.
 */
public class InputFormatStep implements StepHandler {

    public CardEventListener cardEventListener;

    public InputFormatStep(CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public void handle(String callbackData, PosCallback callback) {
        // A null listener set at construction turns every call into a no-op.
        if (cardEventListener != null) {
            cardEventListener.onEvent("SECURITY_INPUT_FORMAT_ERROR");
        }
    }
}
