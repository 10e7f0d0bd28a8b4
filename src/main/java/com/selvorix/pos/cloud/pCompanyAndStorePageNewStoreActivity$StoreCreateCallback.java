/*
 * Receives the create-store request's result and moves it onto the main thread. It captures the
 * fragment and its progress dialog so that every later step can reach both.
 */
package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.restful.cRestfulBase;

public class pCompanyAndStorePageNewStoreActivity$StoreCreateCallback implements cRestfulBase.RequestCallback {
    public final pCompanyAndStorePageNewStoreActivity activity;
    public final ProgressDialog dialog;
    @Override
    public void onStep(final String stepResult) {
    }
    
    @Override
    public void onFinished(final Object requester, final cRestfulBase.RequestResultStatus requestResultStatus, final Object response) {
        // The status and response are captured in a StoreCreateResultRunnable, so dialog and UI
        // work run on the UI thread whichever thread calls onFinished.
        new Handler(Looper.getMainLooper()).post(new pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable(this,requestResultStatus,response));
    }
    
    public pCompanyAndStorePageNewStoreActivity$StoreCreateCallback(final pCompanyAndStorePageNewStoreActivity activity, final ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
