/*
 * Stateless message callback that calls the static restart on SetupDownloadCallback each time the
 * message completes.
 */
package com.selvorix.pos.cloud.system;

import com.selvorix.base.common.pMessage;

/**
 * Restarts the app once the message is closed.
 */
public final class CloudPullSetupRestartMessageCallback implements pMessage.OnMessageCallback {
    public CloudPullSetupRestartMessageCallback() {
    }

    @Override
    public final void MessageCallback() {
        com.selvorix.pos.cloud.system.SetupDownloadCallback.restart();
    }
}
