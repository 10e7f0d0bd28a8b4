/*
 * Shows an alert built from the "FALLO_ENVIO_FISCAL" key after an unlock fails. It reaches the
 * sales activity through the unlock callback, then its transmission runnable, then that runnable's
 * listener.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.TranslatedMessageBuilder;

/** @noinspection NullableProblems*/
public class UnlockErrorMessageRunnable implements Runnable {
    public final UnlockTicketCallback unlockCallback;

    public UnlockErrorMessageRunnable(final UnlockTicketCallback unlockCallback) {
        this.unlockCallback = unlockCallback;
    }

    @Override
    public void run() {
        // UnlockTicketCallback posts this to the main looper, so the dialog is created on the UI
        // thread.
        pMessage.ShowMessage(
                pSales.getContext(unlockCallback.runnable.listener.owner),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                TranslatedMessageBuilder.buildMessage(cComponentsCommon.INSTANCE, "FALLO_ENVIO_FISCAL",
                        new StringBuilder(), " Unit1"),
                pEnum.MessageKind.Alert
        );
    }
}
