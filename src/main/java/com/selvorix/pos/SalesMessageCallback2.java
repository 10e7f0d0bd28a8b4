package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * Message callback that only forwards to pSales.doNothing.
 */
public final class SalesMessageCallback2 implements pMessage.OnMessageCallback {
    public SalesMessageCallback2() {}

    @Override
    public final void MessageCallback() {
        pSales.doNothing();
    }

    public SalesMessageCallback2(int ignored) {}
}
