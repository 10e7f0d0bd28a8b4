package com.selvorix.pos.helpers;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;

/**
 * Shows the save-error message after a failed save during conciliation, once the busy dialog is
 * closed and processingActive released, so the user can go on.
 */
public class SaveErrorMessageRunnable implements Runnable {
    public final ConciliationCallback outer;

    public SaveErrorMessageRunnable(final ConciliationCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        synchronized (cSearchReceipts.LOCK) {
            if (this.outer.receipts.busyDialog != null)
                inoutBusy.destroy(this.outer.receipts.busyDialog);
            this.outer.receipts.busyDialog = null;
        }
        this.outer.receipts.processingActive = false;
        pMessage.ShowMessage(this.outer.receipts.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
    }
}
