package com.selvorix.pos.cloud.system;

/**
 * Resumes cloud pull sync.
 */
public final class CloudPullRunnerL implements Runnable {
    public CloudPullRunnerL() {
    }

    @Override
    public final void run() {
        cCloudPull.resumeSync();
    }
}
