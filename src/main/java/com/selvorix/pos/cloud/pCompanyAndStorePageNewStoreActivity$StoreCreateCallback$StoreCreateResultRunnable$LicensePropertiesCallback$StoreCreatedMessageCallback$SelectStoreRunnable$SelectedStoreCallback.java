/*
 * Ends the store-creation callback chain. When the store-selection screen reports completion, it
 * follows the stored links back through each earlier callback object to the fragment. It then
 * hands both flags to CallStoreCreatedSuccessfulCallback, which delivers them to the listener on
 * the main thread.
 */
package com.selvorix.pos.cloud;

public class pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback$SelectStoreRunnable$SelectedStoreCallback implements pCompanyAndStorePageSelectStoreActivity.ISelectedStoreCallback {
    public final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback$SelectStoreRunnable selectStoreRunnable;
    @Override
    public void completed(boolean storeCreated, boolean selectStore) {
        // Each link holds only the object that created it, so the fragment is reached by walking
        // messageCallback, licenseCallback, resultRunnable and storeCreateCallback in turn.
        pCompanyAndStorePageNewStoreActivity containerActivity = this.selectStoreRunnable.messageCallback.licenseCallback.resultRunnable.storeCreateCallback.activity;
        // The flags are passed by position: storeCreated goes in as selectedDevice and selectStore
        // as selectedStore.
        containerActivity.CallStoreCreatedSuccessfulCallback(pCompanyAndStorePageNewStoreActivity.contextOf(containerActivity),storeCreated,selectStore);
    }

    public pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback$SelectStoreRunnable$SelectedStoreCallback(final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback$SelectStoreRunnable selectStoreRunnable) {
        this.selectStoreRunnable = selectStoreRunnable;
    }
}
