/*
 * Completion handler for the retried create commit: records whether the retry succeeded, clears
 * the pending flag and wakes one thread waiting on the owner's sync lock.
 */
package com.selvorix.pos.assist;

import com.selvorix.cloud.commons.restful.cRestfulBase;

public class CustomerCommitRetryCallback implements cRestfulBase.RequestCallback {

    public final CustomerCreateCallback parent;

    public CustomerCommitRetryCallback(CustomerCreateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onStep(String description) {

    }

    @Override
    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
        // No further retry happens here, and any non-successful status counts as a failure.
        this.parent.parent.parent.parent.parent.operationSucceeded = status == cRestfulBase.RequestResultStatus.Successful;
        this.parent.parent.parent.parent.parent.operationPending = false;
        synchronized (this.parent.parent.parent.parent.parent.syncLock) {
            this.parent.parent.parent.parent.parent.syncLock.notify();
        }
    }
}
