package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * Message callback for the expired-account alert; nothing more follows it.
 */
public final class PaymentMessageCallback implements pMessage.OnMessageCallback {
    public PaymentMessageCallback() {}

    @Override public final void MessageCallback() {
        pPayment.doNothing3();
    }
}
