package com.selvorix.pos.cloud.system;

import com.selvorix.base.common.pMessage;

/**
 * Asks cCloudPull to post a refresh once the message is closed.
 */
public final class CloudPullMessageA implements pMessage.OnMessageCallback {
    public CloudPullMessageA() {
    }

    @Override
    public final void MessageCallback() {
        cCloudPull.postRefresh();
    }
}
