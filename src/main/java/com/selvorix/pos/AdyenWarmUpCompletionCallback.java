/*
 * Adapts AdyenNyc1's warm-up completion hook to a cCommon.IWarmUpPaymentDevice by calling its
 * completed method, skipping a null device; AdyenWarmUpRunnable creates one for each run.
 */
package com.selvorix.pos;

import com.selvorix.pos.adyen.AdyenNyc1;

public class AdyenWarmUpCompletionCallback implements AdyenNyc1.Companion.IWarmUpCallback {
    private final AdyenWarmUpRunnable owner;
    private final cCommon.IWarmUpPaymentDevice device;

    public AdyenWarmUpCompletionCallback(AdyenWarmUpRunnable context, cCommon.IWarmUpPaymentDevice device){
        owner = context;
        this.device = device;
    }

    @Override
    public void onWarmUpCompleted() {
        if (device!=null) device.completed();
    }
}
