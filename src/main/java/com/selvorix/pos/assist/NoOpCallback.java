package com.selvorix.pos.assist;

import com.selvorix.base.common.pMessage;

/**
 * Callback for messages that need no action.
 */
public final class NoOpCallback implements pMessage.OnMessageCallback {

    public NoOpCallback() {}

    @Override
    public final void MessageCallback() {
        // No operation
    }
}
