/*
 * Adapts cCloudPull.doCheckProcess to Runnable so it can be posted or scheduled.
 */
package com.selvorix.pos;

import com.selvorix.pos.cloud.system.cCloudPull;

public final class CloudCheckRunnable implements Runnable {
    public CloudCheckRunnable() {
    }

    @Override
    public final void run() {
        cCloudPull.doCheckProcess();
    }
}
