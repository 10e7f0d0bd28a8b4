/*
 * Shows the fiscal-device-not-connected alert for a FiscalStatusCallback when run.
 * FiscalStatusCallback posts it to the main looper when a non-OK status arrives off the main
 * thread, so the dialog is shown on the UI thread.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class FiscalDeviceOfflineMessage implements Runnable {

    public final FiscalStatusCallback statusCallback;

    public FiscalDeviceOfflineMessage(FiscalStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void run() {
        // The context comes from the park of the fetched callback's move callback, and the title
        // and body are master-language strings looked up by key.
        pMessage.ShowMessage(
                pPark.contextOf(statusCallback.fetchedCallback.moveCallback.park),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                pEnum.MessageKind.Alert
        );
    }
}
