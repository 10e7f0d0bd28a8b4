/*
 * Stateless Runnable; its run does exactly what CloudPullResumeSyncRunner does, a single static
 * resumeSync call.
 */
package com.selvorix.pos.cloud.system;

/**
 * Resumes sync after a dialog is dismissed.
 */
public final class CloudPullDialogDismissedResumeSyncRunner implements Runnable {
    public CloudPullDialogDismissedResumeSyncRunner() {
    }

    @Override
    public final void run() {
        cCloudPull.resumeSync();
    }
}
