package com.selvorix.pos.cloud.system;

/**
 * Resumes sync after a dialog is dismissed.
 */
public final class CloudPullRunnerN implements Runnable {
    public CloudPullRunnerN() {
    }

    @Override
    public final void run() {
        cCloudPull.resumeSync();
    }
}
