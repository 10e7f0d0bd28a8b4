/*
 * Stateless message callback: each completion of the message triggers one static postRefresh call,
 * the same call cCloudPush posts on connect.
 */
package com.selvorix.pos.cloud.system;

import com.selvorix.base.common.pMessage;

/**
 * Asks cCloudPull to post a refresh once the message is closed.
 */
public final class CloudPullRefreshMessageCallback implements pMessage.OnMessageCallback {
    public CloudPullRefreshMessageCallback() {
    }

    @Override
    public final void MessageCallback() {
        cCloudPull.postRefresh();
    }
}
