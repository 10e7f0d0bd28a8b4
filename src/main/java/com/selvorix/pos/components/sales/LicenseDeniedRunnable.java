/*
 * Main-thread report that the client is not licensed: it shows an alert and, when a creation
 * callback is set, tells it that no ticket was created.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class LicenseDeniedRunnable implements Runnable {
    public final ClientValidityListener versionCheckListener;

    public LicenseDeniedRunnable(ClientValidityListener versionCheckListener) {
        this.versionCheckListener = versionCheckListener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(versionCheckListener.view.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("CLI_NOT_LICENSED"), pEnum.MessageKind.Alert, () -> {
            // In the callback given to ShowMessage, the view's ticket-read and new-ticket
            // listeners receive null only when success is set; a null ticket makes the add-product
            // listeners skip the add but still unregister.
            if (versionCheckListener.success) {
                if (versionCheckListener.view.ticketListener != null)
                    versionCheckListener.view.ticketListener.onTicketReaded(null);
                if (versionCheckListener.view.internalNewTicketListener != null)
                    versionCheckListener.view.internalNewTicketListener.onNewTicketCreated(null);
            }
        });
        if (versionCheckListener.callback != null) {
            versionCheckListener.callback.onTicketCreated(false, null);
        }
    }
}
