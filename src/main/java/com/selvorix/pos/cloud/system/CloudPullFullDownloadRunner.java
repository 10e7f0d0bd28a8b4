/*
 * Stateless Runnable that can be posted or run directly; it makes one static call.
 */
package com.selvorix.pos.cloud.system;

/**
 * Starts the full cloud download.
 */
public final class CloudPullFullDownloadRunner implements Runnable {
    public CloudPullFullDownloadRunner() {
    }

    @Override
    public final void run() {
        cCloudPull.startFullDownload();
    }
}
