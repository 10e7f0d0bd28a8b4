/*
 * Prints a recovered ticket that was saved without asking for German work data. It runs on the
 * main looper with the ticket from RecoveredTicketCallback. A null ticket shows a recovery error
 * alert, using the park reached through recovered.dispatcher.callback. Otherwise it loads the
 * printer or ticket printer device, prints the ticket in the CLNT/FORMATO format, and closes and
 * disposes the device port.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cPrintParser;

public class pPark$RecoverTicketCallback$GermanWorkDispatcher$RecoveredTicketCallback$PrintRecoveredTicketRunnable implements Runnable {
    final pPark$RecoverTicketCallback$GermanWorkDispatcher$RecoveredTicketCallback recovered;
    final sdTicket ticket;

    public pPark$RecoverTicketCallback$GermanWorkDispatcher$RecoveredTicketCallback$PrintRecoveredTicketRunnable(pPark$RecoverTicketCallback$GermanWorkDispatcher$RecoveredTicketCallback _recovered, sdTicket _ticket) {
        recovered = _recovered;
        ticket = _ticket;
    }

    @Override
    public void run() {
        if (ticket != null) {
            fpBaseDevice recoveryDevice;
            // When no device is returned, nothing is printed and no alert is shown.
            recoveryDevice = dDevices.loadDevicePrinterOrTicketPrinter();

            if (recoveryDevice != null)
                try {
                    // FORMATO is parsed as an int, and format 1 is used when
                    // pBasics.isNotNullAndEmpty rejects the value. A non-numeric value throws
                    // inside the try, which skips both the print and the port close.
                    String value = fpConfigData.getConfig("CLNT", "FORMATO");
                    if (pBasics.isNotNullAndEmpty(value)) {
                        int formato = Integer.parseInt(value);
                        cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, formato, true, false, true);
                        recoveryDevice.ClosePort();
                        recoveryDevice.DisposePort();
                    } else {
                        cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false, true);
                        recoveryDevice.ClosePort();
                        recoveryDevice.DisposePort();
                    }
                } catch (Exception ignored) {
                }
        } else {
            pMessage.ShowMessage(
                    pPark.contextOf(recovered.dispatcher.callback.park),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior),
                    pEnum.MessageKind.Alert);
        }
    }
}
