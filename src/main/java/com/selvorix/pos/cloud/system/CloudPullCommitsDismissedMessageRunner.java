/*
 * Stateless Runnable that can be posted to a Handler; each run makes one static call on
 * cCloudPull.
 */
package com.selvorix.pos.cloud.system;

/**
 * Shows the message that the commits were dismissed.
 */
public final class CloudPullCommitsDismissedMessageRunner implements Runnable {
    public CloudPullCommitsDismissedMessageRunner() {
    }

    @Override
    public final void run() {
        cCloudPull.showCommitsDismissedMessage();
    }
}
