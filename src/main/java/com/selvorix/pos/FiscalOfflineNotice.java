/*
 * When run, shows the same fiscal-device-not-connected alert as FiscalDeviceOfflineMessage. It
 * reaches the display context through a FiscalStatusListener's move callback instead of a
 * FiscalStatusCallback, and it does no status check of its own.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class FiscalOfflineNotice implements Runnable {

    public final FiscalStatusListener fiscalListener;

    public FiscalOfflineNotice(FiscalStatusListener fiscalListener) {
        this.fiscalListener = fiscalListener;
    }

    @Override
    public void run() {
        // An Alert kind with the 'Información al usuario' title and the
        // DISPOSITIVO_FISCAL_NO_CONECTADO message key.
        pMessage.ShowMessage(
                pPark.contextOf(fiscalListener.moveCallback.park),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                pEnum.MessageKind.Alert
        );
    }
}
