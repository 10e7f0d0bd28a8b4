package com.selvorix.pos.cloud.system;

import com.selvorix.base.common.pMessage;

/**
 * Tells cCloudPull that the commits were updated once the message is closed.
 */
public final class CloudPullMessageK implements pMessage.OnMessageCallback {
    public CloudPullMessageK() {
    }

    @Override
    public final void MessageCallback() {
        cCloudPull.notifyCommitsUpdated();
    }
}
