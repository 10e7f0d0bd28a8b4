/*
 * Handles the answer to the region-list error dialog. Yes calls createRegions on the same page,
 * which opens a new progress dialog and fetch. No kills the app's own process.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.gateway.fpGatewayMessage;

class RetryDialogListener implements fpGatewayMessage.OnDialogResult {
    private final RegionsFetchCallback fetchCallback;

    RetryDialogListener(final RegionsFetchCallback callback) {
        this.fetchCallback = callback;
    }

    @Override
    public void onResult(Object sender, Boolean result) {
        if (result) {
            fetchCallback.outer.regions.createRegions();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
