/*
 * Shows the ticket-save error as a message box, with title and text taken from the master language
 * strings, in the context of the sales screen held by its SalesUnlockSaveTicketCallback.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class ShowSaveErrorRunnable implements Runnable {
    final SalesUnlockSaveTicketCallback callback;

    public ShowSaveErrorRunnable(SalesUnlockSaveTicketCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(pSales.getContext(callback.sales),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                pEnum.MessageKind.Error);
    }
}
