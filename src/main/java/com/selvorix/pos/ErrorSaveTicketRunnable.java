/*
 * Shows the ERROR_SAVE_TICKET error message on the park screen. UnlockTicketCompletedListener
 * posts it to the main thread when an unlock request does not return syOK, and the screen is
 * reached through the listeners that started the unlock.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class ErrorSaveTicketRunnable implements Runnable {
    public final UnlockTicketCompletedListener listener;

    public ErrorSaveTicketRunnable(final UnlockTicketCompletedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(pPark.contextOf(this.listener.confirmListener.dialogListener.park),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                pEnum.MessageKind.Error);
    }
}
