/*
 * Acts on a fiscal-device status check. It either closes the sales screen through
 * CerrarPantalla_Internal or tells the user the device is not connected. OK and WARNING count as
 * success and any other status as failure. When the callback already runs on the main thread, each
 * outcome is handled inline. Otherwise it is posted to the main Looper as CloseScreenRunnable or
 * FiscalDeviceNotConnectedRunnable, and those do the same work as the inline branches.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeStatusListener implements cPrintParser.OnFiscalizeStatus {
    public final pKioskSales sales;
    public final String action;

    public FiscalizeStatusListener(final pKioskSales sales, final String action) {
        this.sales = sales;
        this.action = action;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
            // Comparing the current Looper with the main Looper shows whether this runs on the
            // main thread, where Android requires the dialog to be shown.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                pMessage.ShowMessage(pKioskSales.getActivityContext(this.sales), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
                this.sales.closing = false;
            } else {
                (new Handler(Looper.getMainLooper())).post(new FiscalDeviceNotConnectedRunnable(this));
            }
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.sales.CerrarPantalla_Internal(this.action);
            } else {
                (new Handler(Looper.getMainLooper())).post(new CloseScreenRunnable(this));
            }
        }
    }
}
