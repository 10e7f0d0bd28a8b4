/*
 * Completion handler for the update commit: stores whether it succeeded, clears the pending flag
 * and wakes one thread waiting on the owner's syncLock.
 */
package com.selvorix.pos.assist;

import com.selvorix.cloud.commons.restful.cRestfulBase;

public class CustomerUpdateCommitCallback implements cRestfulBase.RequestCallback {

    public final CustomerLookupCallback parent;

    public CustomerUpdateCommitCallback(CustomerLookupCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onStep(String description) {

    }

    @Override
    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
        // Five parent hops reach the owner: lookup, discounts, price levels, card-before-post,
        // then owner. Any non-successful status counts as a failure.
        this.parent.parent.parent.parent.parent.operationSucceeded = status==cRestfulBase.RequestResultStatus.Successful;
        this.parent.parent.parent.parent.parent.operationPending = false;
        synchronized (this.parent.parent.parent.parent.parent.syncLock) {
            this.parent.parent.parent.parent.parent.syncLock.notify();
        }
    }
}
