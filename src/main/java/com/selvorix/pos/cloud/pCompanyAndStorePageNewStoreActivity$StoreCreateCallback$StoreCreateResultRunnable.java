/*
 * Handles the create-store result on the main thread, where StoreCreateCallback posts it. A
 * Successful status fetches the license properties and passes control to
 * LicensePropertiesCallback. An Error status closes the progress dialog and shows an error
 * message: a device-specific text for one error/code pair, and a generic text otherwise.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.licensemgr.cLicenseManager;

public class pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable implements Runnable {
    public final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback storeCreateCallback;
    public final Object data;
    public final cRestfulBase.RequestResultStatus status;
    @Override
    public void run() {
        // Only Successful and Error are handled; any other status value does nothing here.
        switch (this.status) {
            case Successful: {
                // The dialog is not dismissed on this branch; LicensePropertiesCallback closes it
                // once the properties arrive.
                cLicenseManager.getLicenseProperties(new pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback(this));
                break;
            }
            case Error: {
                this.storeCreateCallback.dialog.dismiss();
                final cRestError error = cRestfulBase.parseError(this.data);
                if (error != null) {
                    // Both parts must match. For example, error 100 with code 131 shows the device
                    // message, while error 100 with code 200 falls through to the generic one.
                    // Used on booleans, & evaluates both sides but gives the same result as &&.
                    if (error.error == 100 & error.code == 131) {
                        pMessage.ShowMessage(pCompanyAndStorePageNewStoreActivity.contextOf(this.storeCreateCallback.activity), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_CREATING_STORE_DEVICE), pEnum.MessageKind.Error);
                        // Returning here keeps the generic message below from also being shown.
                        return;
                    }
                }
                // Reached when the error could not be parsed (null) or is any other pair.
                pMessage.ShowMessage(pCompanyAndStorePageNewStoreActivity.contextOf(this.storeCreateCallback.activity), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_CREATING_STORE), pEnum.MessageKind.Error);
            }
        }
    }
    
    public pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable(final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback storeCreateCallback, final cRestfulBase.RequestResultStatus status, final Object data) {
        this.storeCreateCallback = storeCreateCallback;
        this.status = status;
        this.data = data;
    }
}
