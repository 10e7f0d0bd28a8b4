/*
 * Reacts to the fiscal device's status before a ticket is saved. OK or WARNING lets the save and
 * table recovery run; any other status shows a device-not-connected alert. Each path runs directly
 * when already on the main thread and otherwise posts a runnable there.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class SalesFiscalStatusListener implements cPrintParser.OnFiscalizeStatus {
    final pSales sales;
    final String recoverKey;

    public SalesFiscalStatusListener(pSales sales, String recoverKey) {
        this.sales = sales;
        this.recoverKey = recoverKey;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        // WARNING is treated like OK. Every other status, for example an error or a timeout value,
        // stops the save.
        if (status != Transmission.Status.OK && status != Transmission.Status.WARNING) {
            // On the main thread the alert is shown at once and the method returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                pMessage.ShowMessage(pSales.getContext(sales),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                        pEnum.MessageKind.Alert);
                return;
            }
            // Off the main thread FiscalDeviceWarningRunnable is posted, and the return stops the
            // save from running as well.
            FiscalDeviceWarningRunnable warningRunnable = new FiscalDeviceWarningRunnable(this);
            new Handler(Looper.getMainLooper()).post(warningRunnable);
            return;
        }

        // FiscalStatusSaveRetryRunnable reads sales and recoverKey from this listener, so the
        // posted path saves with the same values as the direct one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sales.SaveTicketAndRecoverTable_Internal(recoverKey);
        } else {
            FiscalStatusSaveRetryRunnable retryRunnable = new FiscalStatusSaveRetryRunnable(this);
            new Handler(Looper.getMainLooper()).post(retryRunnable);
        }
    }
}
