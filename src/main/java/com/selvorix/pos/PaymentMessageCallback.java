package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * When the message completes, posts the cashless account balance task.
 */
public final class PaymentMessageCallback implements pMessage.OnMessageCallback {
    public PaymentMessageCallback() {}

    @Override public final void MessageCallback() {
        CashlessAccountBalanceRunnable.postMainThreadTask();
    }

    public PaymentMessageCallback(int ignored) {}
}
