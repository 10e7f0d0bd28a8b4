/*
 * Stateless message callback whose only effect, when the message completes, is the static
 * killProcess call.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * When the message completes, the process is killed through BundleCompletedRunnable.
 */
public final class KillProcessMessageCallback implements pMessage.OnMessageCallback {
    public KillProcessMessageCallback() {}

    @Override public final void MessageCallback() {
        BundleCompletedRunnable.killProcess();
    }
}
