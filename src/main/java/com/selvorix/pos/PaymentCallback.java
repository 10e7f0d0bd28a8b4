package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * Message callback that only calls pPayment.doNothing3.
 */
public final class PaymentCallback implements pMessage.OnMessageCallback {
    public PaymentCallback() {}

    @Override
    public final void MessageCallback() {
        pPayment.doNothing3();
    }

    public PaymentCallback(int ignored) {}
}
