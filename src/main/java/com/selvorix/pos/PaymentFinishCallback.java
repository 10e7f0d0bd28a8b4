/*
 * Holds no state, so a single instance can be passed to any number of pMessage calls.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * Message callback that only calls pPayment.noOp.
 */
public final class PaymentFinishCallback implements pMessage.OnMessageCallback {
    public PaymentFinishCallback() {}

    @Override
    public final void MessageCallback() {
        pPayment.noOp();
    }
}
