/*
 * Prints a ticket that was saved after the German work parameters were entered. It runs on the
 * main looper with the ticket handed over by the save callback. A null ticket shows a recovery
 * error alert, using the park reached through recovered.paramsHandler.dispatcher.callback.
 * Otherwise it loads the printer or ticket printer device, prints the ticket in the format
 * configured under CLNT/FORMATO, and then closes and disposes the device port.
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

public class pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler$GermanWorkRecoveredCallback$PrintGermanTicketRunnable implements Runnable {
    final pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler$GermanWorkRecoveredCallback recovered;
    final sdTicket ticket;

    public pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler$GermanWorkRecoveredCallback$PrintGermanTicketRunnable(pPark$RecoverTicketCallback$GermanWorkDispatcher$GermanParamsButtonHandler$GermanWorkRecoveredCallback _recovered, sdTicket _ticket) {
        recovered = _recovered;
        ticket = _ticket;
    }

    @Override
    public void run() {
        if (ticket != null) {
            fpBaseDevice recoveryDevice;
            // When no device is returned, nothing is printed and no message is shown.
            recoveryDevice = dDevices.loadDevicePrinterOrTicketPrinter();

            if (recoveryDevice != null)
                try {
                    // FORMATO is parsed as an int, and format 1 is used when
                    // pBasics.isNotNullAndEmpty rejects the value. A non-numeric value throws
                    // inside the try, so neither the print nor the port close takes place.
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
                    pPark.contextOf(recovered.paramsHandler.dispatcher.callback.park),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior),
                    pEnum.MessageKind.Alert);
        }
    }
}
