/*
 * Supplies a queue element callback whose completion hook does nothing.
 */
package com.selvorix.cloud.commons.sync;

public final class NoOpQueueCallback implements com.selvorix.cloud.commons.sync.cQueueManager.ElementCallback {
    public NoOpQueueCallback() {
    }

    @Override
    public final void onCompleted() {
    }
}
