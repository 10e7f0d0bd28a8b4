/*
 * Stateless Runnable; each run makes one static call to cCloudPull, with no arguments.
 */
package com.selvorix.pos.cloud.system;

/**
 * Shows the resync restart message.
 */
public final class CloudPullResyncRestartMessageRunner implements Runnable {
    public CloudPullResyncRestartMessageRunner() {
    }

    @Override
    public final void run() {
        cCloudPull.showResyncRestartMessage();
    }
}
