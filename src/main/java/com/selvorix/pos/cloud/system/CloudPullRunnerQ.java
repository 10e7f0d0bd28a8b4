package com.selvorix.pos.cloud.system;

/**
 * Starts the full cloud download.
 */
public final class CloudPullRunnerQ implements Runnable {
    public CloudPullRunnerQ() {
    }

    @Override
    public final void run() {
        cCloudPull.startFullDownload();
    }
}
