/*
 * Opens the store-selection screen for the store just created. It wraps the create request's
 * response in a cStoreWithFavorite and passes a SelectedStoreCallback that carries the outcome
 * back to the fragment.
 */
package com.selvorix.pos.cloud;

import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.cloud.commons.structs.cStoreWithFavorite;

public class pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback$SelectStoreRunnable implements Runnable {
    public final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback messageCallback;

    @Override
    public void run() {
        // Only storeinfo is filled; every other field of the wrapper stays as its constructor
        // leaves it.
        cStoreWithFavorite result = new cStoreWithFavorite();
        // data is the response object handed to StoreCreateCallback.onFinished. This runnable is
        // reached only on the Successful path, where the cast expects that response to be a
        // cStore.
        result.storeinfo = (cStore)this.messageCallback.licenseCallback.resultRunnable.data;
        pCompanyAndStorePageSelectStoreActivity.gotoSelectStore(result,pCompanyAndStorePageNewStoreActivity.contextOf(this.messageCallback.licenseCallback.resultRunnable.storeCreateCallback.activity), new pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback$SelectStoreRunnable$SelectedStoreCallback(this));
    }

    public pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback$SelectStoreRunnable(final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }
}
