/*
 * Runs on the main looper after EditFiscalStatusListener posts it for a status other than OK or
 * WARNING that arrived off the main thread. It repeats that listener's main-thread failure path:
 * drop the busy dialog, clear processingActive, then show the device message.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;

public class EditFiscalDeviceMessageRunnable implements Runnable {

    public final EditFiscalStatusListener statusListener;

    public EditFiscalDeviceMessageRunnable(EditFiscalStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void run() {
        // The busy dialog is destroyed and its field nulled under cSearchReceipts.LOCK, the lock
        // the status listeners also hold, so no holder of the lock sees a destroyed dialog that is
        // still referenced.
        synchronized (cSearchReceipts.LOCK) {
            if ((this.statusListener.actionListener.searchReceipts.busyDialog != null))
                inoutBusy.destroy(this.statusListener.actionListener.searchReceipts.busyDialog);

            this.statusListener.actionListener.searchReceipts.busyDialog = null;
        }
        this.statusListener.actionListener.searchReceipts.processingActive = false;

        pMessage.ShowMessage(
                this.statusListener.actionListener.searchReceipts.getContext(),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO_ABONO"));
    }
}
