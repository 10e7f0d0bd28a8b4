/*
 * Checks the subscription of the active subscribed bundle and passes the status to a
 * SubscriptionStatusCallback. That callback reaches the splash and assistant callback through this
 * runnable's trialCheck field.
 */
package com.selvorix.pos;

import com.selvorix.pos.bundles.cBundlesWrapper;

public class SubscriptionCheckRunnable implements Runnable {
    public final TrialCheckCallback trialCheck;

    public SubscriptionCheckRunnable(final TrialCheckCallback trialCheck) {
        this.trialCheck = trialCheck;
    }

    @Override
    public void run() {
        cBundlesWrapper.checkCurrentSubscription(
                this.trialCheck.splash,
                cBundlesWrapper.getActiveSubscribedBundle(),
                new SubscriptionStatusCallback(this));
    }
}
