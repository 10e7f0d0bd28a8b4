package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * When the message completes, the process is killed through BundleCompletedRunnable.
 */
public final class GenericActivityMessageCallback2 implements pMessage.OnMessageCallback {
    public GenericActivityMessageCallback2() {}

    @Override public final void MessageCallback() {
        BundleCompletedRunnable.killProcess();
    }

    public GenericActivityMessageCallback2(int ignored) {}
}
