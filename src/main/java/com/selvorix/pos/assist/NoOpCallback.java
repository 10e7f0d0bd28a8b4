package com.selvorix.pos.assist;

import com.selvorix.base.common.pMessage;

/**
 * Callback for messages that need no action; both constructors are equivalent.
 */
public final class NoOpCallback implements pMessage.OnMessageCallback {

    public NoOpCallback() {}

    @Override
    public final void MessageCallback() {
        // No operation
    }

    public NoOpCallback(int i) {}
}
