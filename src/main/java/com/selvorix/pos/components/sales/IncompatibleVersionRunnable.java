/*
 * Tells the user the server version is incompatible. VersionCheckListener posts this runnable to
 * the main looper. The ticket listeners are notified with null only from the message's close
 * callback, and only when the owner's success flag is set.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class IncompatibleVersionRunnable implements Runnable {
    public final VersionCheckListener listener;

    public IncompatibleVersionRunnable(VersionCheckListener pListener) {
        this.listener = pListener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                listener.owner.view.context,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Version_servidor_incompatible"),
                pEnum.MessageKind.Alert,
                () -> {
                    if (listener.owner.success) {
                        if (listener.owner.view.ticketListener != null)
                            listener.owner.view.ticketListener.onTicketReaded(null);
                        if (listener.owner.view.internalNewTicketListener != null)
                            listener.owner.view.internalNewTicketListener.onNewTicketCreated(null);
                    }
                });
        // This runs right after the message is shown, without waiting for it to close. The
        // creation callback therefore gets false and a null ticket before the user answers.
        if (listener.owner.callback != null) listener.owner.callback.onTicketCreated(false,null);
    }
}
