package com.selvorix.pos.cloud.system;

/**
 * Shows the message that the commits were dismissed.
 */
public final class CloudPullRunnerH implements Runnable {
    public CloudPullRunnerH() {
    }

    @Override
    public final void run() {
        cCloudPull.showCommitsDismissedMessage();
    }
}
