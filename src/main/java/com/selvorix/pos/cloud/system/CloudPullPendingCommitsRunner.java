/*
 * A Runnable that calls cCloudPull.processPendingCommits with false each time it runs.
 */
package com.selvorix.pos.cloud.system;

public final class CloudPullPendingCommitsRunner implements Runnable {
    public CloudPullPendingCommitsRunner() {
    }

    @Override
    public final void run() {
        cCloudPull.processPendingCommits(false);
    }
}
