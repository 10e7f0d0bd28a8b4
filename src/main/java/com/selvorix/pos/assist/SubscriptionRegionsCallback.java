/*
 * Continues region loading after the bundle subscriptions have been fetched, whatever the success
 * flag says. On the main looper it checks for an active subscribed bundle. If there is one, the
 * region cannot be changed and a warning runnable is posted. Otherwise it requests the region list
 * and hands the result to RegionsFetchCallback.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetRegions;
import com.selvorix.pos.bundles.cBundlesWrapper;

class SubscriptionRegionsCallback implements cBundlesWrapper.IBundlesCallback {
    final aRegions regions;
    final ProgressDialog dialog;

    SubscriptionRegionsCallback(final aRegions regions, ProgressDialog progressDialog) {
        this.regions = regions;
        this.dialog = progressDialog;
    }

    @Override
    public void completed(boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cBundlesWrapper.getActiveSubscribedBundle() != null) {
                new Handler(Looper.getMainLooper()).post(new SubscriptionWarningRunnable(this, dialog));
            } else {
                cRestfulBase theservice = new cRestfulGetRegions();
                theservice.setRequestCallback(new RegionsFetchCallback(this, dialog));
                theservice.run();
            }
        });
    }
}
