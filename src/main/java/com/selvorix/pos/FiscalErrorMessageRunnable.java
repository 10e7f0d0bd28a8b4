/*
 * Shows an alert whose text is built from the "FALLO_ENVIO_FISCAL" key, in the context of the
 * sales activity. It reaches that activity through the save callback's runnable and then that
 * runnable's listener.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.TranslatedMessageBuilder;

/** @noinspection NullableProblems*/
public class FiscalErrorMessageRunnable implements Runnable {
    public final FiscalParkSaveTicketCallback saveCallback;

    public FiscalErrorMessageRunnable(final FiscalParkSaveTicketCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    @Override
    public void run() {
        // Title and body both come from the master language strings, so a missing translation
        // affects only the wording and not whether the alert appears.
        pMessage.ShowMessage(
                pSales.getContext(saveCallback.runnable.listener.owner),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                TranslatedMessageBuilder.buildMessage(cComponentsCommon.INSTANCE, "FALLO_ENVIO_FISCAL",
                        new StringBuilder(), " Unit1"),
                pEnum.MessageKind.Alert
        );
    }
}
