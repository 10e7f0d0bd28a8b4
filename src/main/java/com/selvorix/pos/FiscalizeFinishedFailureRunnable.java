/*
 * Runs when fiscal sending fails and rolls back the payment data on the current ticket of the
 * owning sales screen. It shows a translated alert, then clears the owner's closing flag. It
 * reaches the sales screen through the listener's owner, not through a handler.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.TranslatedMessageBuilder;

/** @noinspection NullableProblems*/
public class FiscalizeFinishedFailureRunnable implements Runnable {
    public final FiscalizeFinishedListener listener;

    public FiscalizeFinishedFailureRunnable(final FiscalizeFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Same resets as in the other failure path: register, date and users become empty, and the
        // fiscal number becomes null. The first one goes through pSales.getCurrentTicket and the
        // others through owner.ticket.
        pSales.getCurrentTicket(listener.owner).GetCabecera().setCajaFiscal("");
        listener.owner.ticket.GetCabecera().setNumfiscal(null);
        listener.owner.ticket.GetCabecera().setFechaCobro("");
        listener.owner.ticket.GetCabecera().setUsuarioCobro("");
        listener.owner.ticket.GetCabecera().setUsuarioCobro_Nombre("");
        // The message text is built with buildMessage from the FALLO_ENVIO_FISCAL key and a fresh
        // StringBuilder.
        pMessage.ShowMessage(
                listener.owner.context,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                TranslatedMessageBuilder.buildMessage(cComponentsCommon.INSTANCE, "FALLO_ENVIO_FISCAL",
                        new StringBuilder(), " Unit1"),
                pEnum.MessageKind.Alert
        );
        // Cleared last, after the alert is shown.
        listener.owner.isClosing = false;
    }
}
