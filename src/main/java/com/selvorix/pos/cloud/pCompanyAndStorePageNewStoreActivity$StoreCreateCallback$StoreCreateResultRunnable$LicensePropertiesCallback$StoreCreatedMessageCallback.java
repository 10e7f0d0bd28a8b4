/*
 * Continues the chain once the store-created message reports back, scheduling the store-selection
 * step on the main thread.
 */
package com.selvorix.pos.cloud;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback implements pMessage.OnMessageCallback {
    public final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback licenseCallback;
    @Override
    public void MessageCallback() {
        // Posting to the main looper makes SelectStoreRunnable run on the UI thread whatever
        // thread invokes MessageCallback. It also lets this call return before the selection
        // screen opens.
        new Handler(Looper.getMainLooper()).post(new pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback$SelectStoreRunnable(this));
    }

    public pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback(final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback licenseCallback) {
        this.licenseCallback = licenseCallback;
    }
}
