/*
 * Decides from the fiscal device status whether a ticket save may run, and keeps every UI step on
 * the main thread. When the status arrives off the main thread, the work is posted through a
 * runnable that holds this listener and reads sales, key and code from it.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

/**
 * Checks the fiscal device status before saving; the key and code are kept so the save can be
 * retried with the same arguments.
 */
public class SaveTicketFiscalizeStatusListener implements cPrintParser.OnFiscalizeStatus {
    /**
     * These are public so the posted runnables can reach them; key and code go unchanged to
     * SaveTicketAndRecover_Internal.
     */
    public final pSales sales;
    public final String key;
    public final int code;

    public SaveTicketFiscalizeStatusListener(pSales sales, String key, int code) {
        this.sales = sales;
        this.key = key;
        this.code = code;
    }

    @Override
    public void onStatus(Transmission.Status status) {
        // OK and WARNING both let the save go ahead.
        if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) {
            // The save runs directly on the main thread, or is posted there by
            // SaveTicketRetryRunnable.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                sales.SaveTicketAndRecover_Internal(key, code);
            } else {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new SaveTicketRetryRunnable(this));
            }
        } else {
            // Any other status blocks the save and tells the user the fiscal device is not
            // connected.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Both texts are looked up in the master language table, the second one by key,
                // and no save is attempted on this path.
                pMessage.ShowMessage(
                        pSales.getContext(sales),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                        pEnum.MessageKind.Alert
                );
            } else {
                // A new main-looper Handler per call is enough, since only one post is made.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new FiscalDeviceNotConnectedMessageRunnable(this));
            }
        }
    }
}
