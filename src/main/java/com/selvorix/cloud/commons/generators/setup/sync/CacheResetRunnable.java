/*
 * Runnable wrapper that resets the static persistence caches through
 * cProcessCommits.clearAllCaches.
 */
package com.selvorix.cloud.commons.generators.setup.sync;

public final class CacheResetRunnable implements Runnable {

    @Override
    public final void run() {
        cProcessCommits.clearAllCaches();
    }
}
