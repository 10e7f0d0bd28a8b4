package com.selvorix.pos.cloud.system;

/**
 * Shows the resync restart message.
 */
public final class CloudPullRunnerD implements Runnable {
    public CloudPullRunnerD() {
    }

    @Override
    public final void run() {
        cCloudPull.showResyncRestartMessage();
    }
}
