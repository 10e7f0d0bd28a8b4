/*
 * FiscalizeStatusListener posts this when a status check fails on a thread other than the main
 * one, so the alert appears on the main thread. It does what the inline branch there does: it
 * shows the DISPOSITIVO_FISCAL_NO_CONECTADO alert and sets closing back to false.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class FiscalDeviceNotConnectedRunnable implements Runnable {
    public final FiscalizeStatusListener statusListener;

    public FiscalDeviceNotConnectedRunnable(final FiscalizeStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(pKioskSales.getActivityContext(this.statusListener.sales), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
        this.statusListener.sales.closing = false;
    }
}
