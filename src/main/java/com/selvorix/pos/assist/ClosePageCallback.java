/*
 * Once the subscription alert is acknowledged, this closes the regions page reached through the
 * warning runnable and finishes the activity that hosts it.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pMessage;

class ClosePageCallback implements pMessage.OnMessageCallback {
    private final SubscriptionWarningRunnable warning;

    ClosePageCallback(final SubscriptionWarningRunnable runnable) {
        this.warning = runnable;
    }

    @Override
    public void MessageCallback() {
        warning.outer.regions.close();
        aRegions.getActivityForm(warning.outer.regions).finish();
    }
}
