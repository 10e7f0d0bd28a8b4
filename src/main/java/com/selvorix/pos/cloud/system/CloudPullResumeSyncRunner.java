/*
 * Stateless Runnable that makes the same static call as CloudPullDialogDismissedResumeSyncRunner.
 */
package com.selvorix.pos.cloud.system;

/**
 * Resumes cloud pull sync.
 */
public final class CloudPullResumeSyncRunner implements Runnable {
    public CloudPullResumeSyncRunner() {
    }

    @Override
    public final void run() {
        cCloudPull.resumeSync();
    }
}
