package com.selvorix.pos.cloud.system;

import com.selvorix.base.common.pMessage;

/**
 * Restarts the app once the message is closed.
 */
public final class CloudPullMessageCallbackB implements pMessage.OnMessageCallback {
    public CloudPullMessageCallbackB() {
    }

    @Override
    public final void MessageCallback() {
        com.selvorix.pos.cloud.system.SetupDownloadCallback.restart();
    }
}
