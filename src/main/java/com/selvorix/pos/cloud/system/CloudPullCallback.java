/*
 * Message callback that restarts the app through cCloudPull.restartApp when the message is
 * acknowledged.
 */
package com.selvorix.pos.cloud.system;

import com.selvorix.base.common.pMessage;

public final class CloudPullCallback implements
        pMessage.OnMessageCallback {
    public CloudPullCallback() {}

    @Override
    public final void MessageCallback() {
        cCloudPull.restartApp();
    }
}
