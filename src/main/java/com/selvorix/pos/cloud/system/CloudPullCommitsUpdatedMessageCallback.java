/*
 * Stateless message callback: each time the message completes it makes one static call to
 * cCloudPull, with no arguments or checks.
 */
package com.selvorix.pos.cloud.system;

import com.selvorix.base.common.pMessage;

/**
 * Tells cCloudPull that the commits were updated once the message is closed.
 */
public final class CloudPullCommitsUpdatedMessageCallback implements pMessage.OnMessageCallback {
    public CloudPullCommitsUpdatedMessageCallback() {
    }

    @Override
    public final void MessageCallback() {
        cCloudPull.notifyCommitsUpdated();
    }
}
