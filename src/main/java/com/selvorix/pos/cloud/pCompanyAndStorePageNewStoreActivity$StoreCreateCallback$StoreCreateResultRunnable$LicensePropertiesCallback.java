/*
 * Runs after the license properties have been fetched following a successful store creation. It
 * closes the progress dialog and shows the store-created information message, and that message's
 * callback moves on to store selection.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.licensemgr.cLicenseManager;

public class pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback implements cLicenseManager.OnPropertiesAcquired {
    public final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable resultRunnable;
    @Override
    public void acquiredEvent() {
        // The dialog stays up through the license fetch and is closed only here on the success
        // path.
        this.resultRunnable.storeCreateCallback.dialog.dismiss();
        // The next step is attached as the message's callback rather than run directly, so store
        // selection follows the message instead of racing it.
        pMessage.ShowMessage(pCompanyAndStorePageNewStoreActivity.contextOf(this.resultRunnable.storeCreateCallback.activity), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.STORE_CREATED_OK), pEnum.MessageKind.Information, new pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback$StoreCreatedMessageCallback(this));
    }
    
    public pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable$LicensePropertiesCallback(final pCompanyAndStorePageNewStoreActivity$StoreCreateCallback$StoreCreateResultRunnable resultRunnable) {
        this.resultRunnable = resultRunnable;
    }
}
