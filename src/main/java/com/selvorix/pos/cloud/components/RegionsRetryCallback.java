/*
 * Answers the region-load error dialog. Yes starts a new fetch with the same filler and load
 * callback. No stores a null cache and completes the load, so the caller goes on with an empty
 * list, and a later fill will try the network again.
 */
package com.selvorix.pos.cloud.components;

import com.selvorix.base.gateway.fpGatewayMessage;

public class RegionsRetryCallback implements fpGatewayMessage.OnDialogResult {

    public final RegionsRequestCallback requestCallback;

    public RegionsRetryCallback(final RegionsRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void onResult(Object Object, Boolean Option) {
        if (Option) {
            requestCallback.filler.fetchRegions(requestCallback.callback);
        } else {
            cRegionsFiller.setRegionCache(null);
            if (requestCallback.callback != null)
                requestCallback.callback.completed();
        }
    }
}
