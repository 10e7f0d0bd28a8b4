/*
 * Runs on the main looper after RefundFiscalStatusListener posts it for a failing status that
 * arrived off the main thread. It repeats that listener's main-thread failure path for a refund:
 * drop the busy dialog, clear processingActive, show the device message.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;

public class RefundFiscalDeviceMessageRunnable implements Runnable {

    public final RefundFiscalStatusListener statusListener;

    public RefundFiscalDeviceMessageRunnable(RefundFiscalStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void run() {
        // Destroying and nulling busyDialog under cSearchReceipts.LOCK keeps this step in step
        // with the status listeners, which change the same field under the same lock.
        synchronized (cSearchReceipts.LOCK) {
            if ((this.statusListener.actionListener.searchReceipts.busyDialog != null))
                inoutBusy.destroy(this.statusListener.actionListener.searchReceipts.busyDialog);

            this.statusListener.actionListener.searchReceipts.busyDialog = null;
        }
        // processingActive is cleared after the lock is released and before the message, so a new
        // action is no longer blocked.
        this.statusListener.actionListener.searchReceipts.processingActive = false;

        pMessage.ShowMessage(
                this.statusListener.actionListener.searchReceipts.getContext(),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO"));
    }
}
