package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * Restarts through JoinTableDoneCallback on the main thread.
 */
public final class ParkMessageCallback implements pMessage.OnMessageCallback {
    public ParkMessageCallback() {}

    @Override public final void MessageCallback() {
        JoinTableDoneCallback.restartOnMainThread();
    }

    public ParkMessageCallback(int ignored) {}
}
