/*
 * Stateless message callback: it holds no fields, so every instance behaves the same and makes one
 * static call.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * Message callback that only forwards to pSales.doNothing.
 */
public final class SalesDoNothingMessageCallback implements pMessage.OnMessageCallback {
    public SalesDoNothingMessageCallback() {}

    @Override
    public final void MessageCallback() {
        pSales.doNothing();
    }
}
