package com.selvorix.cloud.commons.sync;

/**
 * Queue callback that does nothing on completion; the int constructor argument is ignored.
 */
public final class NoOpQueueCallback implements com.selvorix.cloud.commons.sync.cQueueManager.ElementCallback {
    public NoOpQueueCallback() {
    }

    public NoOpQueueCallback(int i) {
    }

    @Override
    public final void onCompleted() {
    }
}
