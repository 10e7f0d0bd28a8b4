/*
 * A Runnable whose run method returns at once and does nothing.
 */
package com.selvorix.pos.cloud.system;

public final class EmptyCloudPullRunnable implements Runnable {
    public EmptyCloudPullRunnable() {
    }

    @Override
    public final void run() {
    }
}
