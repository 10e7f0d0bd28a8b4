/*
 * Shows the alert that the fiscal device is not connected, on the main thread, for a
 * CreateTicketFiscalStatusListener whose failing status arrived off the main thread. The action
 * handed to the alert reports the failure from the owner's fields, as the listener does when it
 * runs on the main looper itself.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class CreateTicketMessageRunnable implements Runnable {

    private final CreateTicketFiscalStatusListener owner;

    CreateTicketMessageRunnable(final CreateTicketFiscalStatusListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(this.owner.ticketView.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"),
                pEnum.MessageKind.Alert, () -> {
                    // The owner's ticketListener and internalNewTicketListener are told, each with
                    // null, only when the owner's flag is set.
                    if (this.owner.flag) {
                        {
                            cTicketView.OnTicketListener listener = this.owner.ticketView.ticketListener;

                            if (listener != null) {
                                listener.onTicketReaded(null);
                            }
                        }
                        {
                            cTicketView.OnInternalNewTicketListener listener = this.owner.ticketView.internalNewTicketListener;

                            if (listener != null) {
                                listener.onNewTicketCreated(null);
                            }
                        }
                    }
                    {
                        // The owner's callback, when non-null, is told false with no ticket,
                        // whatever the flag.
                        cTicketView.ICreateNewTicketCallback callback = this.owner.callback;

                        if (callback != null) {
                            callback.onTicketCreated(false, null);
                        }
                    }
                });
    }
}
